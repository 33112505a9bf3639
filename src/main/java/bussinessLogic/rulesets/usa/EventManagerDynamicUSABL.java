/*
 * step is the per-event callback that DynamicReplayBL runs during a replay or a recheck. It works
 * on e and the previous event last. It also works on a DriverAcum da that is shared from one step
 * to the next and carries the shift start, the last break point and the split flags. On-duty
 * periods go to OnDuty, and driving also runs the break check and the limit check. Rest periods go
 * through offStep, which may end in a reset, or may move the shift start for a split and drop the
 * shift violations found after it.
 */
package bussinessLogic.rulesets.usa;

import bussinessLogic.EventBL;
import bussinessLogic.rulesets.DynamicReplayBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.split.SplitManagerBL;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;

import services.ApolloLogger;

import utils.Utils;

/**
 * Recompute ("dynamic algorithm") of the US-style rule sets after an edit: ON/YM/PS and D count as
 * on duty, OFF/SB/PU/ON-WT make the off run that resets shift and cycle, a sleeper of 7 h or more
 * pairs with an off run of 2 h or more (split), the break rule and every limit come from the rule
 * set's tables.
 */
public class EventManagerDynamicUSABL {
    private static final String TAG = "EventManagerDynamicUSABL";

    public static void UpdateValuesForDutyStatusChange(Driver driver, long startTimestamp) {
        DynamicReplayBL.Replay(driver, startTimestamp, EventManagerDynamicUSABL::step);
    }

    public static void UpdateValuesForDutyStatusChange(Driver driver, DriverAcum actualDriverAcum, List<Violation> actualViolations, long startTimestamp) {
        DynamicReplayBL.Recheck(driver, actualDriverAcum, actualViolations, startTimestamp, EventManagerDynamicUSABL::step);
    }

    /** One US duty-status step (see DynamicReplayBL.Step). */
    public static void step(Event e, Event last, Driver driver, DriverAcum da, List<Event> events, List<Violation> violations) {
        try {
            DynamicReplayBL.ClearAcum(e);
            // This is the time spent since last, in hours. With last at 1000 and e at 8200, it
            // gives (8200-1000)/3600 = 2.0 h.
            double duration = (e.getTimestamp() - last.getTimestamp()) / 3600.0;
            e.setDurationTime(duration);
            // The period being measured began at last, so its status (not e's) decides how these
            // hours are counted.
            String status = DynamicReplayBL.AccountingStatus(last, events);
            // The exemption for this period is taken off the duration. Math.abs keeps the result
            // non-negative: a 1.0 h period with 1.5 h exempt gives 0.5.
            double hours = Math.abs(duration - EventBL.GetAmountExemption(last, e, driver));
            switch (status) {
                case "ON":
                case "YM":
                case "PS":
                    // ON, YM and PS count as on duty without driving; only D passes true.
                    DynamicReplayBL.OnDuty(e, last, da, hours, false);
                    break;
                case "D":
                    DynamicReplayBL.OnDuty(e, last, da, hours, true);
                    checkBreak(e, last, driver, da, events, violations);
                    DynamicReplayBL.CheckLimits(e, last, driver, da, violations);
                    break;
                default:
                    // Every other status, including any not listed above, is handled as rest.
                    offStep(e, last, status, duration, hours, driver, da, events, violations);
                    break;
            }
            // A non-driving period of 0.5 h or more restarts the break clock at e and clears the
            // break violation flag. A shorter period also restarts it when the period starts
            // exactly at the current break point. So a 0.2 h ON that directly follows a 0.5 h OFF
            // moves the break point to its own end.
            if (!"D".equals(status) && (duration >= 0.5 || last.getTimestamp() == da.getLastBreakTimestamp())) {
                da.setLastBreakTimestamp(e.getTimestamp());
                da.setVioBreak(0);
            }
            // When e itself starts driving, the limits are checked again at that point, even
            // though the period just closed was not driving.
            if ("D".equals(EventBL.GetNewDutyStatus(e))) {
                DynamicReplayBL.CheckLimits(e, last, driver, da, violations);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicUSABL.step: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "step", ex);
        }
    }

    private static void offStep(Event e, Event last, String status, double duration, double hours, Driver driver, DriverAcum da,
                                List<Event> events, List<Violation> violations) {
        // offAcumUSA adds this period to last's running value, while offAcum and offDuty hold this
        // period only. For example, rests of 1.5 h and then 1 h give 2.5 on the second.
        e.setOffAcumUSA(last.getOffAcumUSA() + duration);
        e.setOffAcum(duration);
        e.setOffDuty(duration);
        // When Reset reports a reset, the step ends here, and onAcum and dAcum on e are not
        // written by this method.
        if (DynamicReplayBL.Reset(driver, da, e, last, e.getOffAcumUSA())) return;
        double onAcum = last.getOnAcum();
        double dAcum = last.getdAcum();
        // OFF, and a sleeper too short for a split, stay inside the shift's on-duty window
        boolean inWindow = "OFF".equals(status) || ("SB".equals(status) && duration < 7);
        Event split = null;
        // A sleeper of 7 h or more looks for an earlier pairing rest inside the shift. The SB
        // flags are stored on da either way.
        if ("SB".equals(status) && duration >= 7) {
            split = SplitManagerBL.checkOffTimeEventForSplit(da.getShiftStartTimestamp(), duration,
                    between(events, da.getShiftStartTimestamp(), last.getTimestamp()));
            da.setSb8H(1);
            da.setSbSplitDuration(duration);
            da.setSbSplitTimestamp(e.getTimestamp());
        } else if (e.getOffAcumUSA() >= 2 && last.getOffAcumUSA() < 2) {
            da.setOffSplit(1);
            da.setOffSplitTimestamp(e.getTimestamp());
            // This is the start of the whole rest run. e at 20000 with 2.5 h gives 20000-9000 =
            // 11000, and the sleeper search covers from one day before the shift start up to that
            // point.
            long runStart = e.getTimestamp() - (long) (e.getOffAcumUSA() * 3600);
            split = SplitManagerBL.checkSBEventForSplit(e.getOffAcumUSA(), between(events, da.getShiftStartTimestamp() - 86400, runStart));
            if (split != null) {
                // the earlier part of this off run leaves the window with the rest of the split
                inWindow = false;
                // The earlier part of this rest run had been added to the window totals, so it is
                // taken back out here.
                onAcum -= last.getOffAcumUSA();
                da.setOnShiftAcum(da.getOnShiftAcum() - last.getOffAcumUSA());
                da.setSb8H(0);
                da.setSbSplitDuration(0);
            }
        }
        // Only a pairing event after the current shift start moves the shift. The totals recorded
        // at that event are subtracted, so 9 h on shift with 4 h at the split event leaves 5 h.
        if (split != null && split.getTimestamp() > da.getShiftStartTimestamp()) {
            onAcum -= split.getOnAcum();
            dAcum -= split.getdAcum();
            da.setOnShiftAcum(da.getOnShiftAcum() - split.getOnAcum());
            da.setDrvShiftAcum(da.getDrvShiftAcum() - split.getdAcum());
            da.setShiftStartTimestamp(split.getTimestamp());
            da.setVioDrvShift(0);
            da.setVioOnShift(0);
            dropShiftViolations(violations, driver.getRuleSet(), split.getTimestamp());
        }
        // Only OFF and a sleeper under 7 h add their hours to the shift's on-duty window, unless a
        // split cleared inWindow above.
        if (inWindow) {
            onAcum += hours;
            da.setOnShiftAcum(da.getOnShiftAcum() + hours);
        }
        e.setOnAcum(onAcum);
        e.setdAcum(dAcum);
    }

    /** Break rule of the rule set (USA 30 min after 8 h driving, Mexico after 5 h): driving since the last break. */
    private static void checkBreak(Event e, Event last, Driver driver, DriverAcum da, List<Event> events, List<Violation> violations) {
        int code = EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet());
        int hours = EventManagerUtil.GetShiftBreakHoursAmount(driver.getRuleSet());
        // A code or hour count of zero or less means the rule set has no break rule. A break
        // violation already raised is not raised again until the break clock restarts.
        if (code <= 0 || hours <= 0 || da.getVioBreak() != 0) return;
        // Driving since the break point is the recorded driving plus this period. The period is
        // counted from last or from the break point, whichever is later.
        double driving = DynamicReplayBL.HoursSince(events, da.getLastBreakTimestamp(), driver.getHosDriverId(), true)
                + (e.getTimestamp() - Math.max(last.getTimestamp(), da.getLastBreakTimestamp())) / 3600.0;
        if (driving > hours) {
            // This is when the limit was crossed. With an 8 h limit, 8.5 h driven and e at 40000,
            // it gives 40000-1800 = 38200. The violation is added only when that time falls
            // strictly inside this period.
            long at = e.getTimestamp() - (long) ((driving - hours) * 3600.0);
            if (at > last.getTimestamp() && at < e.getTimestamp()) {
                violations.add(new Violation(e.getHosDriverId(), last.getTimestamp(), at, code, "30 Minutes break"));
                da.setVioBreak(1);
            }
        }
    }

    private static List<Event> between(List<Event> events, long from, long to) {
        // Both ends are inclusive, and the list keeps the input order.
        List<Event> list = new ArrayList<>();
        for (Event e : events) {
            if (e.getTimestamp() >= from && e.getTimestamp() <= to) list.add(e);
        }
        return list;
    }

    /** A split moved the shift start: the shift and break violations found after it no longer hold. */
    private static void dropShiftViolations(List<Violation> violations, int ruleSet, long shiftStart) {
        List<Integer> codes = new ArrayList<>();
        codes.add(EventManagerUtil.getShiftBreakViolationCode(ruleSet));
        codes.add(EventManagerUtil.getDrivingShiftViolationCode(ruleSet));
        codes.add(EventManagerUtil.getOnDutyShiftViolationCode(ruleSet));
        List<Violation> drop = new ArrayList<>();
        for (Violation violation : violations) {
            // Only violations at or after the new shift start are removed; earlier ones stay.
            if (codes.contains(violation.getViolationCode()) && violation.getViolationTimestamp() >= shiftStart) drop.add(violation);
        }
        violations.removeAll(drop);
    }
}
