package bussinessLogic.rulesets;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.TransferBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.usa.EventManagerUSA;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Dashboard;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Transfer;
import modelClasses.Violation;
import modelClasses.event.Event;

import org.json.JSONObject;

import services.ApolloLogger;

import utils.Core;
import utils.Utils;

/**
 * Shared frame of the rule-set managers that compute their clocks one duty-status step at a time:
 * the replay of the cycle after an edit, the single stored step of a new duty status, and the
 * limit checks every family reads from EventManagerUtil's tables.
 */
public class DynamicReplayBL {
    private static final String TAG = "DynamicReplayBL";

    /** One duty-status step: sets newEvent's accumulators from lastEvent, advances the driver's accumulators and adds violations. */
    public interface Step {
        void apply(Event newEvent, Event lastEvent, Driver driver, DriverAcum driverAcum, List<Event> events, List<Violation> violations);
    }

    public static DriverAcum NewDriverAcum(int hosDriverId, double onCycleAcum, long shiftStart, long cycleStart) {
        return new DriverAcum(hosDriverId, 0, 0, onCycleAcum, shiftStart, cycleStart, 0, 0, 0, 0, 0, shiftStart, 0, shiftStart, 0,
                shiftStart, 0, shiftStart, 0, 0, 0, 0, 0, 0, 0, shiftStart, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    /** Start of the 24 h period anchored at anchor that holds timestamp. */
    public static long DayStart(long anchor, long timestamp) {
        return anchor + Math.floorDiv(timestamp - anchor, 86400L) * 86400L;
    }

    /** Replays the events of the cycle window that starts one cycle length before now. */
    public static void ReplayCycle(Driver driver, Step step) {
        long start = (long) (System.currentTimeMillis() / 1000 - EventManagerUtil.getDaysCycle(driver.getRuleSet()) * 86400.0);
        Replay(driver, start, step);
    }

    /**
     * Recomputes every event from the first shift after the cycle start, stores the changed events,
     * the accumulators with the dashboard, and rebuilds the violations from the first shift.
     */
    public static void Replay(Driver driver, long timestamp, Step step) {
        try {
            int driverId = driver.getHosDriverId();
            DriverAcum stored = DriverAcumBL.GetDriverAcum(driverId);
            if (stored == null) return;
            long cycleStart = EventManagerUtil.GetStartingCycleTimestamp(driver, timestamp);
            long firstShift = firstShift(driver, EventBL.GetEventsByTimestamps(driverId, cycleStart, 0), cycleStart, step);
            List<Event> events = EventBL.GetEventsByTimestamps(driverId, firstShift, 0);
            EventBL.RemoveDrivingAutomaticsDisableEvents(events);
            if (events == null || events.isEmpty()) return;

            DriverAcum da = NewDriverAcum(driverId, EventManagerUSA.getOnDutyCycle(driverId, cycleStart, firstShift), firstShift, cycleStart);
            da.setDayStartTimestamp(stored.getDayStartTimestamp() > 0 ? DayStart(stored.getDayStartTimestamp(), firstShift) : 0);
            List<Violation> violations = new ArrayList<>();
            List<Event> done = run(driver, events, da, violations, step);
            for (int i = 0; i < done.size(); i++) {
                if (!done.get(i).isEqual(events.get(i))) {
                    EventBL.UpdateEvent(done.get(i));
                    EventBL.AddEventToTransfer(done.get(i), Core.TransferMotive.ADD_EVENT.ordinal());
                }
            }
            DriverAcumBL.UpdateDriverAcum(da);

            Event last = done.get(done.size() - 1);
            ScheduleBL.UpdateChangeStatusSchedule(last, driver, false);
            String status = EventBL.GetNewDutyStatus(last);
            Dashboard dashboard = new Dashboard(driverId, da.getOnShiftAcum(), da.getDrvShiftAcum(), da.getOnCycleAcum(),
                    da.getLastBreakTimestamp(), status, last.getTimestamp(), last.getLocation(), driver);
            if ("D".equals(status)) {
                dashboard.setNext30Break((long) (da.getLastBreakTimestamp() + EventManagerUtil.GetShiftBreakHoursAmount(driver.getRuleSet()) * 3600.0));
            }
            DriverAcumBL.AddDriverAcumDashboardToTransfer(da, dashboard);

            if (ViolationBL.DeleteViolationsAfterEventTimestamp(driverId, firstShift) > 0) {
                JSONObject data = new JSONObject();
                data.put("timestamp", firstShift);
                Transfer transfer = new Transfer();
                transfer.setData(data.toString());
                transfer.setHosDriverId(driverId);
                transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());
                TransferBL.AddTransferToTransfer(transfer);
            }
            for (Violation violation : ViolationBL.RemoveRepeatedViolations(violations)) {
                violation.setHosRuleSetId(driver.getRuleSet());
                if (EventBL.ValidateViolation(violation, events)) {
                    violation.setLocalViolationId(ViolationBL.AddViolation(violation));
                    ViolationBL.AddViolationToTransferByDynamicAlgorithm(violation);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DynamicReplayBL.Replay: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Replay", e);
        }
    }

    /**
     * Replays the current shift from its start on a copy of the accumulators and adds to
     * violations those found at or after timestamp; the violation flags are copied back.
     */
    public static void Recheck(Driver driver, DriverAcum driverAcum, List<Violation> violations, long timestamp, Step step) {
        try {
            if (driverAcum == null || violations == null) return;
            List<Event> events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp(), 0);
            EventBL.RemoveDrivingAutomaticsDisableEvents(events);
            DriverAcum da = (DriverAcum) driverAcum.clone();
            da.setOnCycleAcum(EventManagerUSA.getOnDutyCycle(driver.getHosDriverId(), driverAcum.getCycleStartTimestamp(), driverAcum.getShiftStartTimestamp()));
            da.setOnShiftAcum(0);
            da.setDrvShiftAcum(0);
            da.setVioDrvShift(0);
            da.setVioOnShift(0);
            da.setVioBreak(0);
            List<Violation> found = new ArrayList<>();
            run(driver, events, da, found, step);
            for (Violation violation : found) {
                violation.setHosRuleSetId(driver.getRuleSet());
                if (violation.getViolationTimestamp() >= timestamp) violations.add(violation);
            }
            driverAcum.setVioDrvShift(da.getVioDrvShift());
            driverAcum.setVioOnShift(da.getVioOnShift());
            driverAcum.setVioBreak(da.getVioBreak());
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DynamicReplayBL.Recheck: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Recheck", e);
        }
    }

    /**
     * Records one new duty status: computes it with step from the stored accumulators, then stores
     * the driver, the event and its transfer, the violations and the accumulators.
     */
    public static DriverAcum StoreStep(Event actual, Event before, Driver driver, List<Violation> violations, int transferMotive, Step step) {
        if (violations == null) violations = new ArrayList<>();
        DriverAcum da = null;
        try {
            int driverId = actual.getHosDriverId();
            da = DriverAcumBL.GetDriverAcum(driverId);
            if (before == null) before = EventBL.GetLastActiveDutyStatusChangeWithDriver(driverId);
            if (da == null || before == null) {
                boolean isNew = da == null;
                da = NewDriverAcum(driver.getHosDriverId(), 0, actual.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(driver, actual.getTimestamp()));
                if (isNew) DriverAcumBL.AddDriverAcum(da);
                else DriverAcumBL.UpdateDriverAcum(da);
            }
            if (before != null) {
                EventManagerUSA.checkAdjustCycle(da, driver);
                Event beforeCopy = (Event) before.clone();
                List<Event> events = EventBL.GetEventsByTimestamps(driverId, da.getShiftStartTimestamp() - 86400, before.getTimestamp());
                step.apply(actual, before, driver, da, events, violations);
                if (!before.isEqual(beforeCopy)) {
                    EventBL.UpdateEvent(before);
                    EventBL.AddEventToTransfer(before, Core.TransferMotive.ADD_EVENT.ordinal());
                }
            }
            DriverBL.UpdateDriver(driver);
            actual.setHosHeaderId(EventBL.AddEvent(actual));
            EventBL.AddEventToTransfer(actual, transferMotive);
            for (Violation violation : ViolationBL.RemoveRepeatedViolations(violations)) {
                violation.setHosRuleSetId(driver.getRuleSet());
                violation.setLocalViolationId(ViolationBL.AddViolation(violation));
                ViolationBL.AddViolationToTransfer(violation);
            }
            DriverAcumBL.UpdateDriverAcum(da);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DynamicReplayBL.StoreStep: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "StoreStep", e);
        }
        return da;
    }

    private static List<Event> run(Driver driver, List<Event> events, DriverAcum da, List<Violation> violations, Step step) {
        List<Event> done = new ArrayList<>();
        for (Event original : events) {
            Event e = (Event) original.clone();
            Event last = done.isEmpty() ? EventBL.GetBefore(driver.getHosDriverId(), e.getTimestamp()) : done.get(done.size() - 1);
            if (last == null) {
                last = new Event();
                last.setNewDriverStatus("OFF");
            }
            step.apply(e, last, driver, da, done, violations);
            done.add(e);
        }
        return done;
    }

    /** Timestamp of the last reset in the first run of reset events after the cycle start, or the cycle start. */
    private static long firstShift(Driver driver, List<Event> events, long cycleStart, Step step) {
        if (events == null) return cycleStart;
        long found = 0;
        for (Event e : run(driver, events, NewDriverAcum(driver.getHosDriverId(), 0, cycleStart, cycleStart), new ArrayList<>(), step)) {
            if (e.getResetType() > 0 && e.getTimestamp() >= cycleStart) {
                found = e.getTimestamp();
            } else if (found != 0) {
                return found;
            }
        }
        return found != 0 ? found : cycleStart;
    }

    /** Status whose time the segment after last counts as: an automatic driving marked as error takes the status before it. */
    public static String AccountingStatus(Event last, List<Event> events) {
        if (!EventBL.isAutomaticDrivingEventMarkedAsError(last)) return EventBL.GetNewDutyStatus(last);
        for (int i = events.size() - 1; i >= 0; i--) {
            Event e = events.get(i);
            if (e.getTimestamp() < last.getTimestamp() && !EventBL.isAutomaticDrivingEventMarkedAsError(e)) {
                return EventBL.GetNewDutyStatus(e);
            }
        }
        return "OFF";
    }

    public static void ClearAcum(Event e) {
        e.setResetType(0);
        e.setOnAcum(0);
        e.setdAcum(0);
        e.setOnDuty(0);
        e.setOffAcum(0);
        e.setOnDuty24H(0);
        e.setOffDuty(0);
        e.setOffDuty24H(0);
        e.setDriving(0);
        e.setDriving24H(0);
        e.setOffAcumUSA(0);
    }

    /** Adds an on-duty (or driving) segment of hours to the event and to the shift and cycle totals. */
    public static void OnDuty(Event e, Event last, DriverAcum da, double hours, boolean driving) {
        e.setOnAcum(last.getOnAcum() + hours);
        e.setdAcum(last.getdAcum() + (driving ? hours : 0));
        e.setOnDuty(hours);
        e.setOnDuty24H(hoursAfterDayStart(last.getTimestamp(), e.getTimestamp(), da.getCycleStartTimestamp()));
        if (driving) {
            e.setDriving(hours);
            da.setDrvShiftAcum(da.getDrvShiftAcum() + hours);
        }
        da.setOnShiftAcum(da.getOnShiftAcum() + hours);
        da.setOnCycleAcum(da.getOnCycleAcum() + hours);
    }

    private static double hoursAfterDayStart(long from, long to, long anchor) {
        long dayStart = EventManagerUSA.GetStartDayInsideStatus(anchor, from, to);
        return dayStart > 0 ? (to - dayStart) / 3600.0 : 0;
    }

    /**
     * Marks e as a cycle (2) or shift (1) reset when the off run reaches the rule set's hours; the
     * mark leaves last, and the accumulators restart at e. Returns false when no reset is reached.
     */
    public static boolean Reset(Driver driver, DriverAcum da, Event e, Event last, double offRun) {
        int cycleHours = EventManagerUtil.getCycleResetHours(driver.getRuleSet(), da);
        int shiftHours = EventManagerUtil.getShiftResetHours(driver.getRuleSet());
        int type = cycleHours > 0 && offRun >= cycleHours ? 2 : (shiftHours > 0 && offRun >= shiftHours ? 1 : 0);
        if (type == 0) return false;
        if (last.getResetType() != 0 && last.getResetType() <= type) last.setResetType(0);
        long ts = e.getTimestamp();
        if (type == 2) RestartShift(da, ts, 0, EventManagerUtil.GetStartingCycleTimestamp(driver, ts));
        else RestartShift(da, ts, da.getOnCycleAcum(), da.getCycleStartTimestamp());
        e.setResetType(type);
        e.setOnAcum(0);
        e.setdAcum(0);
        return true;
    }

    public static void RestartShift(DriverAcum da, long ts, double onCycleAcum, long cycleStart) {
        da.setDrvShiftAcum(0);
        da.setOnShiftAcum(0);
        da.setOnCycleAcum(onCycleAcum);
        da.setShiftStartTimestamp(ts);
        da.setCycleStartTimestamp(cycleStart);
        da.setVioDrvShift(0);
        da.setVioOnShift(0);
        da.setVioOnCycle(0);
        da.setSb8H(0);
        da.setSbSplitDuration(0);
        da.setSbSplitTimestamp(ts);
        da.setOffSplit(0);
        da.setOffSplitTimestamp(ts);
        da.setVioBreak(0);
        da.setLastBreakTimestamp(ts);
    }

    /** Shift driving, shift on-duty and cycle limits of the driver's rule set, each raised once until a reset. */
    public static void CheckLimits(Event e, Event last, Driver driver, DriverAcum da, List<Violation> violations) {
        int rs = driver.getRuleSet();
        int jurisdiction = driver.getJurisdictionCode();
        boolean adverse = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(rs, e.getAdverseConditions());
        boolean shortHaul = driver.getShortHaulEnabled() != null && driver.getShortHaulEnabled() == 1;
        if (da.getVioDrvShift() == 0 && Add(violations, e, last, da.getDrvShiftAcum(), EventManagerUtil.getDrivingShiftHoursAmount(rs, jurisdiction, adverse),
                EventManagerUtil.getDrivingShiftViolationCode(rs), "-Hours Shift Driving Limit", true)) {
            da.setVioDrvShift(1);
        }
        if (da.getVioOnShift() == 0 && Add(violations, e, last, da.getOnShiftAcum(), EventManagerUtil.getOnDutyShiftHoursAmount(rs, jurisdiction, adverse, shortHaul),
                EventManagerUtil.getOnDutyShiftViolationCode(rs), "-Hours Shift OnDuty Limit", true)) {
            da.setVioOnShift(1);
        }
        if (da.getVioOnCycle() == 0 && Add(violations, e, last, da.getOnCycleAcum(), EventManagerUtil.getOnDutyCycleHoursAmount(rs, jurisdiction),
                EventManagerUtil.getOnDutyCycleViolationCode(rs), " Hours On-Duty Limit", true)) {
            da.setVioOnCycle(1);
        }
    }

    /**
     * Adds a violation when acum passes hours: placed where it was crossed inside a driving segment
     * ending at e, or (atDrivingStart) at e when driving starts over the limit.
     */
    public static boolean Add(List<Violation> violations, Event e, Event last, double acum, double hours, int code, String text, boolean atDrivingStart) {
        if (code <= 0 || hours <= 0 || acum <= hours) return false;
        Violation violation = null;
        if ("D".equals(EventBL.GetNewDutyStatus(last))) {
            long at = (long) (e.getTimestamp() - (acum - hours) * 3600.0);
            if (at > last.getTimestamp() && at <= e.getTimestamp()) {
                violation = new Violation(e.getHosDriverId(), last.getTimestamp(), at, code, (int) hours + text);
            }
        } else if (atDrivingStart && "D".equals(EventBL.GetNewDutyStatus(e))) {
            violation = new Violation(e.getHosDriverId(), e.getTimestamp(), e.getTimestamp(), code, (int) hours + text);
        }
        if (violation != null) violations.add(violation);
        return violation != null;
    }

    /**
     * Driving (drivingOnly) or on-duty hours after since, from consecutive pairs of the ascending
     * list (the first event's status comes from the stored event before it). The open status after
     * the last event is not counted.
     */
    public static double HoursSince(List<Event> events, long since, int driverId, boolean drivingOnly) {
        double total = 0;
        Event prev = null;
        for (Event e : events) {
            if (e.getTimestamp() > since) {
                if (prev == null) prev = EventBL.GetBefore(driverId, e.getTimestamp());
                String status = prev != null ? EventBL.GetNewDutyStatus(prev) : "OFF";
                boolean counts = drivingOnly ? "D".equals(status) : !("OFF".equals(status) || "SB".equals(status) || "PU".equals(status) || "ON-WT".equals(status));
                if (counts && !EventBL.isAutomaticDrivingEventMarkedAsError(prev)) {
                    total += (e.getTimestamp() - Math.max(prev.getTimestamp(), since)) / 3600.0;
                }
            }
            prev = e;
        }
        return total;
    }
}
