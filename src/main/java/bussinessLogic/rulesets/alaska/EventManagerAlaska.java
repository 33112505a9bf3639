package bussinessLogic.rulesets.alaska;

import bussinessLogic.rulesets.DynamicReplayBL;
import bussinessLogic.rulesets.usa.EventManagerDynamicUSABL;
import bussinessLogic.rulesets.usa.EventManagerUSA;

import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventInformation;

/**
 * Alaska hours of service: the US clocks with the Alaska limits of EventManagerUtil's tables and
 * without the 30-minute break rule (its break code is 0), so a new status is one step of the US
 * replay, stored.
 */
public class EventManagerAlaska {

    public static DriverAcum UpdateValuesForDutyStatusChange(Event actualDuty, Event beforeDuty, Driver driver, List<Violation> violations,
                                                             int transferMotive, EventInformation eventInformation) {
        return DynamicReplayBL.StoreStep(actualDuty, beforeDuty, driver, violations, transferMotive, EventManagerDynamicUSABL::step);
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
