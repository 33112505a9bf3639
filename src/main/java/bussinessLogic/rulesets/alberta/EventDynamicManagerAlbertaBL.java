/*
 * Runs the Canadian duty-status step and then adds a driving-break check on top of it. Replay runs
 * this step over the driver's events from a start timestamp, and EventManagerAlberta uses the same
 * step for one new status. The vioBreak flag in DriverAcum keeps the break violation from being
 * raised again until the Canadian step clears it on an off period of at least half an hour.
 */
package bussinessLogic.rulesets.alberta;

import bussinessLogic.rulesets.DynamicReplayBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.rulesets.canada.EventDynamicManagerCanadaBL;

import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;

/** Alberta clocks: the Canadian step with Alberta's tables, plus the 30-minute break due after 6 h of driving. */
public class EventDynamicManagerAlbertaBL {

    public static void UpdateValuesForDutyStatusChange(Driver driver, long startTimestamp) {
        DynamicReplayBL.Replay(driver, startTimestamp, EventDynamicManagerAlbertaBL::step);
    }

    /** One Alberta duty-status step (see DynamicReplayBL.Step). */
    public static void step(Event e, Event last, Driver driver, DriverAcum da, List<Event> events, List<Violation> violations) {
        // Must run first: it fills e's accumulators and may move lastBreakTimestamp to e on an off
        // period, which the check below reads.
        EventDynamicManagerCanadaBL.step(e, last, driver, da, events, violations);
        if (da.getVioBreak() == 0 && "D".equals(DynamicReplayBL.AccountingStatus(last, events))) {
            // Stored driving since the last break, plus the part of the closing segment after both
            // last and the break: for a break at 10:00, last at 14:00 and e at 16:30, the segment
            // adds 2.5 h.
            double driving = DynamicReplayBL.HoursSince(events, da.getLastBreakTimestamp(), driver.getHosDriverId(), true)
                    + (e.getTimestamp() - Math.max(last.getTimestamp(), da.getLastBreakTimestamp())) / 3600.0;
            if (DynamicReplayBL.Add(violations, e, last, driving, 6, EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet(), 31),
                    " 30 Minutes break after 6 Hours Driving", false)) {
                // Set only when Add returns true, so otherwise the check runs again on each later
                // driving segment.
                da.setVioBreak(1);
            }
        }
    }
}
