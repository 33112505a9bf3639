package bussinessLogic.rulesets.canada;

import bussinessLogic.EventBL;
import bussinessLogic.rulesets.DynamicReplayBL;
import bussinessLogic.rulesets.EventManagerUtil;

import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;

import services.ApolloLogger;

import utils.Core;
import utils.Utils;

/**
 * Clocks of the Canadian rule sets: shift (reset by 8 h off), cycle (reset by 36/72 h off), the
 * 16 h elapsed shift, sleeper splits of 2 h (team 4 h) pieces, and the daily rules of
 * DayEventDynamicManagerCanada. The off run is kept in offAcum; offAcumUSA holds the same run
 * without oilfield waiting time, which is what resets.
 */
public class EventDynamicManagerCanadaBL {
    private static final String TAG = "EventDynamicManagerCanadaBL";

    public static void UpdateValuesForDutyStatusChange(Driver driver, long startTimestamp) {
        DynamicReplayBL.Replay(driver, startTimestamp, EventDynamicManagerCanadaBL::step);
    }

    /** One Canadian duty-status step (see DynamicReplayBL.Step). */
    public static void step(Event e, Event last, Driver driver, DriverAcum da, List<Event> events, List<Violation> violations) {
        updateValuesForNewDutyStatusChange(e, last, null, driver, da, events, violations, violations);
    }

    /**
     * Computes newEvent from the status opened by lastEvent and advances driverAcum, including the
     * daily accumulators up to newEvent. deferralEvent, when given, is the deferral of its day (null:
     * looked up); events are the earlier events in ascending order; the daily rules add their
     * violations to dailyViolations.
     */
    public static void updateValuesForNewDutyStatusChange(Event e, Event last, Event deferralEvent, Driver driver, DriverAcum da,
                                                          List<Event> events, List<Violation> violations, List<Violation> dailyViolations) {
        try {
            int rs = driver.getRuleSet();
            DynamicReplayBL.ClearAcum(e);
            double duration = (e.getTimestamp() - last.getTimestamp()) / 3600.0;
            e.setDurationTime(duration);
            String status = DynamicReplayBL.AccountingStatus(last, events);
            boolean waiting = "ON-WT".equals(status) && Utils.isOilfieldCanada(rs);
            boolean off = waiting || "OFF".equals(status) || "SB".equals(status) || "PU".equals(status);
            DayEventDynamicManagerCanada.addSegment(e, last, status, off, driver, da, deferralEvent, dailyViolations);
            if (off) {
                e.setOffAcum(last.getOffAcum() + duration);
                e.setOffAcumUSA(last.getOffAcumUSA() + (waiting ? 0 : duration));
                e.setOffDuty(duration);
                e.setOnAcum(last.getOnAcum());
                e.setdAcum(last.getdAcum());
                if (e.getOffAcum() >= 24) {
                    da.setOff24HTimestamp(e.getTimestamp());
                    da.setVio24Off(0);
                }
                if (!DynamicReplayBL.Reset(driver, da, e, last, e.getOffAcumUSA()) && "SB".equals(status)) {
                    sleeperPiece(e, last, duration, driver, da, events);
                }
                if (duration >= 0.5 || last.getTimestamp() == da.getLastBreakTimestamp()) {
                    da.setLastBreakTimestamp(e.getTimestamp());
                    da.setVioBreak(0);
                }
            } else {
                double hours = Math.abs(duration - EventBL.GetAmountExemption(last, e, driver));
                DynamicReplayBL.OnDuty(e, last, da, hours, "D".equals(status));
                DynamicReplayBL.CheckLimits(e, last, driver, da, violations);
                DayEventDynamicManagerCanada.checkDaily(e, last, driver, da, dailyViolations);
                DynamicReplayBL.Add(violations, e, last, (e.getTimestamp() - da.getShiftStartTimestamp()) / 3600.0 - da.getSbSplitDuration(),
                        EventManagerUtil.getShiftHoursAmount(rs, driver.getJurisdictionCode()), EventManagerUtil.getShiftViolationCode(rs),
                        "-Hours Elapsed Shift Limit", false);
            }
            if ("D".equals(EventBL.GetNewDutyStatus(e))) {
                DynamicReplayBL.CheckLimits(e, last, driver, da, violations);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventDynamicManagerCanadaBL.updateValuesForNewDutyStatusChange: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "updateValuesForNewDutyStatusChange", ex);
        }
    }

    /**
     * A sleeper piece of 2 h (team 4 h) is kept; with the previous piece it completes a split of
     * 8 h (solo in the south 10 h), and the shift then restarts at the end of the previous piece.
     */
    private static void sleeperPiece(Event e, Event last, double duration, Driver driver, DriverAcum da, List<Event> events) {
        boolean team = DayEventManagerCanada.IsTeamDriver(last);
        if (duration < (team ? 4 : 2)) return;
        double needed = !team && driver.getJurisdictionCode() == Core.JurisdictionCoordinates.CANADA_SOUTH.getCode() ? 10 : 8;
        long pieceEnd = da.getSbSplitTimestamp();
        if (da.getSbSplitDuration() > 0 && da.getSbSplitDuration() + duration >= needed && pieceEnd > da.getShiftStartTimestamp()) {
            da.setShiftStartTimestamp(pieceEnd);
            da.setDrvShiftAcum(DynamicReplayBL.HoursSince(events, pieceEnd, driver.getHosDriverId(), true));
            da.setOnShiftAcum(DynamicReplayBL.HoursSince(events, pieceEnd, driver.getHosDriverId(), false));
        }
        da.setSbSplitDuration(duration);
        da.setSbSplitTimestamp(e.getTimestamp());
    }
}
