/*
 * Ontario's duty-status step, cycle total, cycle adjustment and day-start lookup are handed
 * unchanged to the Canadian manager. This class holds no logic of its own.
 */
package bussinessLogic.rulesets.ontario;

import bussinessLogic.rulesets.canada.EventManagerCanada;

import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventInformation;

/** Ontario hours of service: the Canadian clocks with Ontario's tables. */
public class EventManagerOntario {

    /**
     * eventInformation is passed through as given, and the DriverAcum returned is exactly the one
     * the Canadian step returns.
     */
    public static DriverAcum UpdateValuesForDutyStatusChange(Event actualDuty, Event beforeDuty, Driver driver, List<Violation> violations,
                                                             int transferMotive, EventInformation eventInformation) {
        return EventManagerCanada.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, violations, transferMotive, eventInformation);
    }

    public static double getOnDutyCycle(int driverId, long startTimestamp, long endTimestamp) {
        // The driver id and time range are forwarded as is. No Ontario adjustment is applied to
        // the returned hours.
        return EventManagerCanada.getOnDutyCycle(driverId, startTimestamp, endTimestamp);
    }

    public static void checkAdjustCycle(DriverAcum driverAcum, Driver driver) {
        // driverAcum is the caller's object, so any change the Canadian check makes to it is
        // visible to the caller.
        EventManagerCanada.checkAdjustCycle(driverAcum, driver);
    }

    public static long GetStartDayInsideStatus(long dayStartTimestamp, long beforeTimestamp, long actualTimestamp) {
        return EventManagerCanada.GetStartDayInsideStatus(dayStartTimestamp, beforeTimestamp, actualTimestamp);
    }
}
