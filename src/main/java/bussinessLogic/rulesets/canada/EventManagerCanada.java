package bussinessLogic.rulesets.canada;

import bussinessLogic.EventBL;
import bussinessLogic.rulesets.DynamicReplayBL;
import bussinessLogic.rulesets.usa.EventManagerUSA;

import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventInformation;

/**
 * Canadian hours of service: a new duty status is one step of EventDynamicManagerCanadaBL, stored;
 * the cycle window and the day projection are the same as the US ones.
 */
public class EventManagerCanada {

    public static DriverAcum UpdateValuesForDutyStatusChange(Event actualDuty, Event beforeDuty, Driver driver, List<Violation> violations,
                                                             int transferMotive, EventInformation eventInformation) {
        return DynamicReplayBL.StoreStep(actualDuty, beforeDuty, driver, violations, transferMotive, EventDynamicManagerCanadaBL::step);
    }

    public static double getOnDutyCycle(int driverId, long startTimestamp, long endTimestamp) {
        return EventManagerUSA.getOnDutyCycle(driverId, startTimestamp, endTimestamp);
    }

    public static void checkAdjustCycle(DriverAcum driverAcum, Driver driver) {
        EventManagerUSA.checkAdjustCycle(driverAcum, driver);
    }

    /** The day start projected onto the dates of the two timestamps, when it falls between them; else 0. */
    public static long GetStartDayInsideStatus(long dayStartTimestamp, long beforeTimestamp, long actualTimestamp) {
        return EventManagerUSA.GetStartDayInsideStatus(dayStartTimestamp, beforeTimestamp, actualTimestamp);
    }

    /** Start of the 24 h day, counted from dayStartTimestamp, that holds timestamp. */
    public static long GetDayStartTime(long dayStartTimestamp, long timestamp) {
        return EventBL.GetDayStartTime(dayStartTimestamp, timestamp);
    }

    public static boolean IsTeamDriver(Event event) {
        return DayEventManagerCanada.IsTeamDriver(event);
    }

    /** Canada's adverse-driving mark is bit 1 (bit 0 is the US one). */
    public static int EnableAdverseCondition(int adverseCondition) {
        return adverseCondition | 0x02;
    }

    public static boolean IsAdverseConditionEnable(int adverseCondition) {
        return (adverseCondition & 0x02) == 0x02;
    }
}
