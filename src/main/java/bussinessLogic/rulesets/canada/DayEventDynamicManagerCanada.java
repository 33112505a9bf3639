/*
 * Keeps the per-day totals of the Canadian rule sets in the shared DriverAcum as time advances.
 * addSegment splits each status segment at 24 h day boundaries and adds its hours through add and
 * addOff. At each boundary, closeDay checks the daily off rule and the 24 h off in 14 days, then
 * resets the counters, and openDay loads the new day's deferral. checkDaily compares the day's
 * driving and on-duty totals with the table limits. The day start only moves forward, so segments
 * must arrive in time order.
 */
package bussinessLogic.rulesets.canada;

import bussinessLogic.EventBL;
import bussinessLogic.rulesets.DynamicReplayBL;
import bussinessLogic.rulesets.EventManagerUtil;

import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventCodeDeferral;

/**
 * Daily accumulators of the Canadian rule sets: driving, on-duty and off-duty hours of the 24 h
 * day that starts at DriverAcum's day start, the consecutive off blocks (8 h, 10 h, sleeper) and
 * the 2 h of other off time, the deferral day, and the 24 h off in 14 days.
 */
public class DayEventDynamicManagerCanada {

    /** Adds the open off status of event split at the day start: only the hours inside the day count. */
    public static void updateOffVariablesInsideStartDay(Event event, DriverAcum driverAcum, double hoursBeforeDayStart, double hoursInsideDay) {
        // Hours before the day start belong to the earlier day and are not added here.
        if (event == null || driverAcum == null || hoursInsideDay <= 0) return;
        // The run is capped to the hours inside the day, so an off run crossing the day start
        // counts only from it.
        addOff(driverAcum, EventBL.GetNewDutyStatus(event), hoursInsideDay, hoursInsideDay);
    }

    /**
     * hours is what this piece adds to the totals; runInDay is the whole consecutive off run
     * within the day. The block fields are overwritten, not summed, because the run already
     * includes earlier pieces.
     */
    private static void addOff(DriverAcum da, String status, double hours, double runInDay) {
        da.setOffDailyAcum(da.getOffDailyAcum() + hours);
        if ("SB".equals(status)) {
            da.setSbDailyAcum(da.getSbDailyAcum() + hours);
            if (runInDay >= 8) da.setSb8HDaily(runInDay);
            if (runInDay >= 10) da.setSb10HDaily((int) runInDay);
        }
        // The int cast truncates, e.g. a 10.7 h run stores 10.
        if (runInDay >= 10) da.setOff10HDaily((int) runInDay);
        if (runInDay >= 8) {
            da.setOff8HDailyAcum(runInDay);
        } else if (hours >= 0.5) {
            da.setOff2HDailyAcum(da.getOff2HDailyAcum() + hours);
        }
    }

    /**
     * Adds the segment from last to e to the days it covers; each day that ends on the way is
     * closed with its daily off rule and the next one opened.
     */
    static void addSegment(Event e, Event last, String status, boolean off, Driver driver, DriverAcum da, Event deferralEvent, List<Violation> violations) {
        long from = last.getTimestamp();
        // A DriverAcum without a day start gets the cycle's starting day at its first segment.
        if (da.getDayStartTimestamp() <= 0) {
            da.setDayStartTimestamp(EventManagerUtil.GetStartingCycleTimestamp(driver, e.getTimestamp()));
            openDay(da, driver, deferralEvent);
        }
        // After a gap of more than 15 days, the day start jumps to the day holding e, and the
        // counters are cleared without closing the skipped days.
        if (e.getTimestamp() - da.getDayStartTimestamp() > 15 * 86400L) {
            da.setDayStartTimestamp(DynamicReplayBL.DayStart(da.getDayStartTimestamp(), e.getTimestamp()));
            resetDay(da, true);
            openDay(da, driver, deferralEvent);
        }
        // Example: day start 00:00, last at 20:00, e at 02:00 next day; 4 h go to the old day, it
        // closes, then 2 h go to the new day.
        while (e.getTimestamp() >= da.getDayStartTimestamp() + 86400) {
            long dayEnd = da.getDayStartTimestamp() + 86400;
            if (from < dayEnd) add(da, status, off, last, Math.max(from, da.getDayStartTimestamp()), dayEnd);
            closeDay(da, driver, violations);
            da.setDayStartTimestamp(dayEnd);
            openDay(da, driver, deferralEvent);
        }
        if (e.getTimestamp() > from) add(da, status, off, last, Math.max(from, da.getDayStartTimestamp()), e.getTimestamp());
    }

    /**
     * For off pieces, the run is the off run up to to, capped at the time since the day start. For
     * example, 3 h before last plus 2 h after it gives 5 h, unless the day began only 4 h ago.
     */
    private static void add(DriverAcum da, String status, boolean off, Event last, long from, long to) {
        double hours = (to - from) / 3600.0;
        if (hours <= 0) return;
        if (off) {
            double run = Math.min(last.getOffAcum() + (to - last.getTimestamp()) / 3600.0, (to - da.getDayStartTimestamp()) / 3600.0);
            addOff(da, status, hours, run);
        } else {
            // On-duty totals include driving.
            da.setOnDailyAcum(da.getOnDailyAcum() + hours);
            if ("D".equals(status)) da.setDrvDailyAcum(da.getDrvDailyAcum() + hours);
        }
    }

    /** Daily driving and on-duty limits, raised where they are passed while driving. */
    static void checkDaily(Event e, Event last, Driver driver, DriverAcum da, List<Violation> violations) {
        int rs = driver.getRuleSet();
        int jurisdiction = driver.getJurisdictionCode();
        // The adverse flag on e and the deferral day select the limits from the tables.
        boolean adverse = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(rs, e.getAdverseConditions());
        DynamicReplayBL.Add(violations, e, last, da.getDrvDailyAcum(), EventManagerUtil.getDrivingDailyHoursAmount(rs, jurisdiction, da.getDeferralDay(), adverse),
                EventManagerUtil.getDrivingDailyViolationCode(rs, da.getDeferralDay(), jurisdiction), "-Hours Daily Driving Limit", false);
        DynamicReplayBL.Add(violations, e, last, da.getOnDailyAcum(), EventManagerUtil.getOnDutyDailyHoursAmount(rs, jurisdiction, adverse),
                EventManagerUtil.getOnDutyDailyViolationCode(rs), "-Hours Daily OnDuty Limit", false);
    }

    private static void closeDay(DriverAcum da, Driver driver, List<Violation> violations) {
        long dayStart = da.getDayStartTimestamp();
        long dayEnd = dayStart + 86400;
        int driverId = driver.getHosDriverId();
        // Rule sets whose table gives no daily on-duty limit skip both off checks.
        if (EventManagerUtil.getOnDutyDailyHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), false) > 0) {
            // Off hours required: 10 normally, 8 on deferral day 1, and 20 on deferral day 2,
            // whose off total still holds day 1's hours.
            int required = da.getDeferralDay() == 1 ? 8 : (da.getDeferralDay() == 2 ? 20 : 10);
            int code = da.getDeferralDay() == 1 ? 16 : (da.getDeferralDay() == 2 ? 17 : 15);
            if (da.getOffDailyAcum() < required) {
                // The violation is placed where the missing hours would have had to start, e.g. 7
                // h of 10 gives dayEnd minus 3 h, but never before the day start.
                long at = (long) (dayEnd - (required - da.getOffDailyAcum()) * 3600);
                violations.add(new Violation(driverId, dayStart, Math.max(at, dayStart), code, required + "-Hours Daily Off-Duty Time"));
            }
            // Raised once: vio24Off stays 1 until a new 24 h off run clears it. The window ends 14
            // days after the day holding the last 24 h off.
            if (da.getVio24Off() == 0 && da.getOff24HTimestamp() > 0
                    && dayEnd > DynamicReplayBL.DayStart(dayStart, (long) da.getOff24HTimestamp()) + 14 * 86400L) {
                violations.add(new Violation(driverId, dayStart, dayEnd, 11, "24-Hours Off-Duty in 14 Days"));
                da.setVio24Off(1);
            }
        }
        // Day 1 of a deferral keeps its off total for day 2; any other day clears the deferral and
        // its deferred minutes.
        boolean carry = da.getDeferralDay() == 1;
        da.setDeferralDay(carry ? 2 : 0);
        if (!carry) da.setOffDutyTimeDeferred(0);
        resetDay(da, !carry);
    }

    private static void resetDay(DriverAcum da, boolean clearOff) {
        da.setDrvDailyAcum(0);
        da.setOnDailyAcum(0);
        if (clearOff) da.setOffDailyAcum(0);
        da.setOff10HDaily(0);
        da.setOff8HDailyAcum(0);
        da.setSb10HDaily(0);
        da.setSb8HDaily(0);
        da.setSbDailyAcum(0);
        da.setOff2HDailyAcum(0);
    }

    /** A deferral event in the day (the given one, else the stored one) sets the deferral day and the deferred minutes. */
    private static void openDay(DriverAcum da, Driver driver, Event deferralEvent) {
        long dayStart = da.getDayStartTimestamp();
        // A given deferral event outside this day is ignored, and the stored events of the day are
        // searched instead.
        Event deferral = deferralEvent != null && deferralEvent.getTimestamp() >= dayStart && deferralEvent.getTimestamp() < dayStart + 86400
                ? deferralEvent : EventBL.existDeferralEventForCanada(driver.getHosDriverId(), dayStart, dayStart + 86400);
        if (deferral != null) {
            // Any deferral code other than day 2 marks day 1. Without a deferral, the day keeps
            // the value closeDay set.
            da.setDeferralDay(deferral.getEventCode() == EventCodeDeferral.DAY_2.getCode() ? 2 : 1);
            da.setOffDutyTimeDeferred(deferral.getOffDutyTimeDeferred());
        }
    }
}
