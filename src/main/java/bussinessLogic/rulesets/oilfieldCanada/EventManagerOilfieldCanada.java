package bussinessLogic.rulesets.oilfieldCanada;

import bussinessLogic.EventBL;
import bussinessLogic.rulesets.canada.EventManagerCanada;

import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventInformation;

import services.ApolloLogger;

import utils.Utils;

/**
 * Canadian oil well service hours of service: the Canadian clocks, where waiting time (ON-WT) is
 * neither on duty nor part of the off time that resets the shift.
 */
public class EventManagerOilfieldCanada {
    private static final String TAG = "EventManagerOilfieldCanada";

    public static DriverAcum UpdateValuesForDutyStatusChange(Event actualDuty, Event beforeDuty, Driver driver, List<Violation> violations,
                                                             int transferMotive, EventInformation eventInformation) {
        return EventManagerCanada.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, violations, transferMotive, eventInformation);
    }

    public static double getOnDutyCycle(int driverId, long startTimestamp, long endTimestamp) {
        return EventManagerCanada.getOnDutyCycle(driverId, startTimestamp, endTimestamp);
    }

    public static void checkAdjustCycle(DriverAcum driverAcum, Driver driver) {
        EventManagerCanada.checkAdjustCycle(driverAcum, driver);
    }

    public static long GetStartDayInsideStatus(long dayStartTimestamp, long beforeTimestamp, long actualTimestamp) {
        return EventManagerCanada.GetStartDayInsideStatus(dayStartTimestamp, beforeTimestamp, actualTimestamp);
    }

    /**
     * Off hours of the run that ends in the status after beforeEvent: currentHours of that open
     * status plus the OFF/SB/PU time going back from beforeEvent, passing over waiting time.
     */
    public static double countOffAcumWithoutWaitingTime(Event beforeEvent, double currentHours, Driver driver) {
        double total = currentHours;
        try {
            int driverId = driver.getHosDriverId();
            Event next = EventBL.GetAfter(driverId, beforeEvent.getTimestamp());
            long end = next != null ? next.getTimestamp() : System.currentTimeMillis() / 1000;
            for (Event e = beforeEvent; e != null; e = EventBL.GetBefore(driverId, e.getTimestamp())) {
                String status = EventBL.GetNewDutyStatus(e);
                if (!("OFF".equals(status) || "SB".equals(status) || "PU".equals(status) || "ON-WT".equals(status))) break;
                if (!"ON-WT".equals(status)) total += (end - e.getTimestamp()) / 3600.0;
                end = e.getTimestamp();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerOilfieldCanada.countOffAcumWithoutWaitingTime: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "countOffAcumWithoutWaitingTime", e);
        }
        return total;
    }
}
