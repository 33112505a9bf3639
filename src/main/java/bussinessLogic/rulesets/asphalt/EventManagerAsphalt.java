package bussinessLogic.rulesets.asphalt;

import bussinessLogic.rulesets.usa.EventManagerUSA;

import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventInformation;

/**
 * Asphalt hours of service: the US rules with the Asphalt limits, reset hours and codes that
 * EventManagerUtil's tables give for the driver's rule set, so the US manager does the work.
 */
public class EventManagerAsphalt {

    public static DriverAcum UpdateValuesForDutyStatusChange(Event actualDuty, Event beforeDuty, Driver driver, List<Violation> violations,
                                                             int transferMotive, EventInformation eventInformation) {
        return EventManagerUSA.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, violations, transferMotive, eventInformation);
    }

    public static double getOnDutyCycle(int driverId, long startTimestamp, long endTimestamp) {
        return EventManagerUSA.getOnDutyCycle(driverId, startTimestamp, endTimestamp);
    }

    public static void checkAdjustCycle(DriverAcum driverAcum, Driver driver) {
        EventManagerUSA.checkAdjustCycle(driverAcum, driver);
    }

    public static long GetStartDayInsideStatus(long dayStartTimestamp, long beforeTimestamp, long actualTimestamp) {
        return EventManagerUSA.GetStartDayInsideStatus(dayStartTimestamp, beforeTimestamp, actualTimestamp);
    }
}
