/*
 * Entry points for the Alberta rule set. A new duty status runs through
 * EventDynamicManagerAlbertaBL.step and is stored by DynamicReplayBL.StoreStep. The cycle total,
 * cycle adjustment, day start inside a status and team test are passed unchanged to the Canadian
 * classes.
 */
package bussinessLogic.rulesets.alberta;

import bussinessLogic.rulesets.DynamicReplayBL;
import bussinessLogic.rulesets.canada.DayEventManagerCanada;
import bussinessLogic.rulesets.canada.EventManagerCanada;

import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventInformation;

/** Alberta hours of service: a new duty status is one Alberta step, stored; the rest is Canada's. */
public class EventManagerAlberta {

    public static DriverAcum UpdateValuesForDutyStatusChange(Event actualDuty, Event beforeDuty, Driver driver, List<Violation> violations,
                                                             int transferMotive, EventInformation eventInformation) {
        // The Alberta step adds the 6 h driving-break check on top of the Canadian clocks.
        return DynamicReplayBL.StoreStep(actualDuty, beforeDuty, driver, violations, transferMotive, EventDynamicManagerAlbertaBL::step);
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
     * True only when the event carries a co-driver id above 0; a null event gives false.
     */
    public static boolean IsTeamDriver(Event event) {
        return DayEventManagerCanada.IsTeamDriver(event);
    }
}
