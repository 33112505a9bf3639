/*
 * Replays a driver's duty-status events from a cycle anchor and recomputes per-event on-duty,
 * driving and off-duty totals, reset markers and limit violations. UpdateValuesForDutyStatusChange
 * first runs a throwaway replay (findFirstShiftLaterThanCycleReset) to pick the replay start and
 * seeds the cycle total with getOnDutyCycle. It then feeds each event, paired with its
 * predecessor, through updateValuesForNewDutyStatusChange, which branches on the predecessor's
 * status and calls CycleReset, ShiftReset, checkViolations and UpdateEventAcum. One DriverAcum is
 * mutated across the whole replay, so events must be processed in timestamp order. Changed events,
 * the accumulator and rebuilt violations are saved and queued as transfers. Timestamps are seconds
 * and totals are hours as doubles.
 */
package bussinessLogic.rulesets.texas;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.TransferBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.split.SplitManagerBL;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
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
 * Holds only static helpers; the sole shared state is the DriverAcum and lists passed between
 * calls.
 */
public class EventDynamicManagerTexasBL {

    /**
     * Prefix for the debug log lines written when checkViolations raises a violation.
     */
    private static final String TAG = "EventDynamicManagerTexasBL";

    /**
     * Replays every event from the first shift after the current cycle reset. It recomputes
     * accumulators and reset types, saves changed events, and rebuilds violations from the first
     * shift. Nothing happens without a stored accumulator or events. Exceptions are logged, not
     * thrown.
     */
    public static void UpdateValuesForDutyStatusChange(Driver driver, long timestamp) {
        try {
            // The stored accumulator only gates the run; it is replaced by a freshly built one
            // before the replay.
            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            if (driverAcum == null) return;
            List<Event> events;
            List<Event> newEvents = new ArrayList<>();
            ArrayList<Violation> newViolations = new ArrayList<>();
            long cycleStart = EventManagerUtil.GetStartingCycleTimestamp(driver, timestamp);
            long firstShift;
            double onDutyCycle;
            events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), cycleStart, 0);
            // Dry-run replay over the cycle's events to move the start forward past the first run
            // of reset events; it returns cycleStart when no later shift is found.
            firstShift = findFirstShiftLaterThanCycleReset(driver, events, cycleStart);
            // Hours already worked between cycleStart and firstShift, since the replay below
            // starts at firstShift; this is 0 when firstShift equals cycleStart because
            // getOnDutyCycle needs start < end.
            onDutyCycle = getOnDutyCycle(driver.getHosDriverId(), cycleStart, firstShift);
            // Reloaded after the dry run, which wrote its computed values into the previously
            // loaded event objects.
            events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), firstShift, 0);
            // Done before the size check and the replay so that the comparison by index further
            // down lines up with what was replayed.
            EventBL.RemoveDrivingAutomaticsDisableEvents(events);
            if (events != null && events.size() > 0) {
                // Fresh accumulator: shift totals zero, cycle total seeded with onDutyCycle, and
                // the shift, split and break timestamps set to firstShift; the arguments are
                // positional and must follow the DriverAcum constructor order.
                driverAcum = new DriverAcum(driver.getHosDriverId(), 0, 0, onDutyCycle,
                        firstShift, cycleStart,
                        0, 0, 0, 0, 0, firstShift, 0, firstShift, 0, firstShift,
                        0, firstShift, 0, 0, 0, 0, 0,  0, 0, firstShift, firstShift, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0);
                for (int i = 0; i < events.size(); i++) {
                    // Works on a clone so the loaded list keeps the stored values for the change
                    // check after the loop.
                    Event e = (Event) events.get(i).clone();
                    Event lastEvent = null;
                    // From the second event on, the predecessor is the previous recomputed clone,
                    // so its onAcum, dAcum and offAcumUSA chain into this event.
                    if (i != 0 && newEvents.size() > 0)
                        lastEvent = newEvents.get(newEvents.size() - 1);
                    if (lastEvent == null) {
                        // For the first event the predecessor is the stored event before it, which
                        // has not been recomputed.
                        lastEvent = EventBL.GetBefore(driver.getHosDriverId(), e.getTimestamp());
                        if (lastEvent == null) {
                            // With no earlier event a synthetic OFF at timestamp 0 is used, so the
                            // gap counted as off time is the event's entire timestamp in hours.
                            lastEvent = new Event();
                            lastEvent.setNewDriverStatus("OFF");
                            lastEvent.setHosHeaderId(0);
                            lastEvent.setTimestamp(0);
                        }
                    }
                    // May also change the predecessor's reset type through CycleReset or
                    // ShiftReset.
                    updateValuesForNewDutyStatusChange(e, lastEvent, driver, driverAcum, newEvents, newViolations);
                    if (newEvents.size() > 0) {
                        // Keeps the predecessor, with any reset-type change made to it, as the
                        // last element before the current event is appended.
                        newEvents.set(newEvents.size() - 1, lastEvent);
                    }
                    newEvents.add(e);
                }

                // newEvents gets exactly one entry per loaded event, in the same order, so cont
                // indexes the matching original.
                int cont = 0;
                for (Event e : newEvents) {
                    // Only events whose recomputed values differ from the stored ones are written
                    // back and queued for transfer.
                    if (!e.isEqual(events.get(cont))) {
                        EventBL.UpdateEvent(e);
                        //Add Transfer
                        EventBL.AddEventToTransfer(e, Core.TransferMotive.ADD_EVENT.ordinal());
                    }
                    cont++;
                }
                DriverAcumBL.UpdateDriverAcum(driverAcum);
                // newEvents cannot be empty here because the loop added one entry per event.
                Event lastEvent = newEvents.get(newEvents.size() - 1);
                Dashboard dashboard = null;
                if (lastEvent != null) {
                    ScheduleBL.UpdateChangeStatusSchedule(lastEvent, driver, false);
                    String newDutyStatus = EventBL.GetNewDutyStatus(lastEvent);
                    // The dashboard reports the replayed shift and cycle totals together with the
                    // status and location of the last event.
                    dashboard = new Dashboard(driverAcum.getHosDriverId(),
                            driverAcum.getOnShiftAcum(),
                            driverAcum.getDrvShiftAcum(),
                            driverAcum.getOnCycleAcum(),
                            driverAcum.getLastBreakTimestamp(), newDutyStatus,
                            lastEvent.getTimestamp(),
                            lastEvent.getLocation(),  driver );
                }
                //We add/update the driverAcum to the TransferASync
                if (dashboard != null) {
                    // The dashboard variant is used whenever a last event exists; the plain
                    // accumulator transfer is only the fallback.
                    DriverAcumBL.AddDriverAcumDashboardToTransfer(driverAcum, dashboard);
                } else {
                    DriverAcumBL.AddDriverAcumToTransfer(driverAcum);
                }
                // Violations from the first shift on are dropped and rebuilt below. A deletion
                // transfer is queued only if rows were removed.
                int response = ViolationBL.DeleteViolationsAfterEventTimestamp(driver.getHosDriverId(), firstShift);
                if (response > 0) {
                    // The transfer payload carries only the cut-off timestamp in seconds.
                    JSONObject data2 = new JSONObject();
                    data2.put("timestamp", firstShift);
                    Transfer transfer = new Transfer();
                    transfer.setData(data2.toString());
                    transfer.setHosDriverId(driver.getHosDriverId());
                    transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());
                    TransferBL.AddTransferToTransfer(transfer);
                }

                // Duplicates are removed first; each remaining violation is checked against the
                // loaded events rather than the recomputed clones before being saved.
                for (Violation obj : ViolationBL.RemoveRepeatedViolations(newViolations)) {
                    obj.setHosRuleSetId(driver.getRuleSet());
                    if (EventBL.ValidateViolation(obj, events)) {
                        // The local id returned by the insert is set on the violation before it is
                        // queued, so the transfer refers to the saved row.
                        obj.setLocalViolationId(ViolationBL.AddViolation(obj));
                        ViolationBL.AddViolationToTransferByDynamicAlgorithm(obj);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception stops the replay at that point and is reported and logged; nothing is
            // rethrown to the caller.
            Utils.SendErrorToFirebaseCrashlytics("EventDynamicManagerTexasBL.UpdateValuesForDutyStatusChange: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Sums the hours spent in ON, D, YM or PS between startTimestamp and endTimestamp by walking
     * events and crediting each gap whose predecessor was on duty. It returns 0 when
     * startTimestamp is not positive, when start is not before end, or when the loop throws.
     * Example: predecessor ON at 400, start 1000, next event at 8200 adds (8200 - 1000) / 3600 =
     * 2.0 hours.
     */
    public static double getOnDutyCycle(int driverId, long startTimestamp, long endTimestamp) {
        double onDutyCycle = 0;
        if (startTimestamp > 0 && startTimestamp < endTimestamp) {
            try {
                Event prevEvent = null;
                List<Event> events = EventBL.GetEventsByTimestamps(driverId, startTimestamp, endTimestamp);
                for (Event event : events) {
                    // An event exactly at startTimestamp adds no time but still becomes the
                    // predecessor for the next one.
                    if (event.getTimestamp() > startTimestamp) {
                        if (prevEvent == null)
                            prevEvent = EventBL.GetBefore(driverId, event.getTimestamp());
                        if (prevEvent == null) {
                            prevEvent = new Event();
                            prevEvent.setNewDriverStatus("OFF");
                        }
                        String lastStatus = EventBL.GetNewDutyStatus(prevEvent);
                        // Automatic driving events marked as errors do not count as on duty.
                        if (("ON".equals(lastStatus) || "D".equals(lastStatus) || "YM".equals(lastStatus) || "PS".equals(lastStatus)) && !EventBL.isAutomaticDrivingEventMarkedAsError(prevEvent)) {
                            // A predecessor inside the window contributes the full gap; one before
                            // the window is clipped to start at startTimestamp.
                            if (prevEvent.getTimestamp() >= startTimestamp) {
                                long timeDiff = (event.getTimestamp() - prevEvent.getTimestamp());
                                onDutyCycle += (timeDiff / 3600.0);
                            } else {
                                if (prevEvent.getTimestamp() < startTimestamp) {
                                    long timeDiff = (event.getTimestamp() - startTimestamp);
                                    onDutyCycle += (timeDiff / 3600.0);
                                }
                            }
                        }
                    }
                    prevEvent = event;
                }
            } catch (Exception ex) {
            }
        }
        return onDutyCycle;
    }

    /**
     * Replays events in place, with a throwaway accumulator and violation list, only to read the
     * reset type each one ends up with. The parameter is the cycle start. It returns the timestamp
     * of the last event in the first unbroken run of reset events at or after that time, once a
     * non-reset event follows the run. Example: A reset, B reset, C not reset returns B's
     * timestamp. If no such run exists, or the list ends inside it, the parameter comes back
     * unchanged.
     */
    private static long findFirstShiftLaterThanCycleReset(Driver driver, List<Event> events, long firstShift) {
        if (events != null) {
            ArrayList<Violation> newViolations = new ArrayList<>();
            ArrayList<Event> newEvents = new ArrayList<>();
            DriverAcum driverAcum = new DriverAcum();
            Event lastEvent;
            long firstShiftLaterThanCycle = 0L;
            for (int i = 0; i < events.size(); i++) {
                lastEvent = null;
                if (i > 0) {
                    // The predecessor is the previous loaded event itself, already updated by the
                    // previous iteration.
                    lastEvent = events.get(i - 1);
                }
                if (lastEvent == null) {
                    lastEvent = new Event();
                    lastEvent.setNewDriverStatus("OFF");
                    lastEvent.setHosHeaderId(0);
                    lastEvent.setTimestamp(0);
                }
                updateValuesForNewDutyStatusChange(events.get(i), lastEvent, driver, driverAcum, newEvents, newViolations);
                // Read after the update, because updateValuesForNewDutyStatusChange sets the reset
                // type.
                if (events.get(i).getResetType() > 0 && events.get(i).getTimestamp() >= firstShift) {
                    firstShiftLaterThanCycle = events.get(i).getTimestamp();
                } else {
                    // A non-reset event only ends the search once a reset run has been seen;
                    // before that the loop keeps looking.
                    if (firstShiftLaterThanCycle != 0)
                        return firstShiftLaterThanCycle;
                }
            }
        }
        return firstShift;
    }

    /**
     * Clears the event's computed fields, then charges the gap since the predecessor to the bucket
     * of the predecessor's status: on duty, driving, or off duty (which can trigger a cycle or
     * shift reset). Shift and cycle totals live in driverAcum, and running totals travel on the
     * events through onAcum, dAcum and offAcumUSA.
     */
    private static void updateValuesForNewDutyStatusChange(Event newEvent, Event lastEvent, Driver driver, DriverAcum driverAcum, List<Event> events, List<Violation> violations) {
        try {
            newEvent.setResetType(0);
            newEvent.setOnAcum(0);
            newEvent.setdAcum(0);
            newEvent.setOnDuty(0);
            newEvent.setOffAcum(0);
            newEvent.setOnDuty24H(0);
            newEvent.setOffDuty(0);
            newEvent.setOffDuty24H(0);
            newEvent.setDriving(0);
            newEvent.setDriving24H(0);
            newEvent.setOffAcumUSA(0);
            if (lastEvent != null) {
                // Gap in hours; timestamps are seconds.
                double duration = (newEvent.getTimestamp() - lastEvent.getTimestamp()) / 3600.0;
                newEvent.setDurationTime(duration);
                String lastDutyStatus = EventBL.GetNewDutyStatus(lastEvent);
                switch (lastDutyStatus) {
                    case "YM":
                    case "ON":
                    case "PS":
                    case "ON-WT": {
                        // Exempted time is subtracted from the gap before it is counted as on
                        // duty.
                        double duration1 = Math.abs(duration - EventBL.GetAmountExemption(lastEvent, newEvent, driver));
                        // Part of the gap that falls after the daily time of day taken from the
                        // cycle start.
                        double onDuty24H = EventDynamicManagerTexasBL.GetOnDuty24HBetweenStatus(lastEvent.getTimestamp(), newEvent.getTimestamp(), driverAcum.getCycleStartTimestamp());
                        // onAcum carries the running on-duty total from event to event; an on-duty
                        // gap adds nothing to driving.
                        double onCycleAcum = lastEvent.getOnAcum() + duration1;
                        double cycleAcum = lastEvent.getdAcum();
                        UpdateEventAcum(newEvent, onCycleAcum, cycleAcum, 0, 0, duration1, onDuty24H);
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + duration1);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + duration1);
                        break;
                    }
                    case "D": {
                        // An automatic driving predecessor with clientData1 equal to 1 adds no
                        // time, and the event keeps the zeroed values set above.
                        if (EventBL.isEventDrivingAutomatic(lastEvent) && lastEvent.getClientData1() == 1 ) {
                            break;
                        }
                        double duration1 = Math.abs(duration - EventBL.GetAmountExemption(lastEvent, newEvent, driver));
                        double onDuty24H = EventDynamicManagerTexasBL.GetOnDuty24HBetweenStatus(lastEvent.getTimestamp(), newEvent.getTimestamp(), driverAcum.getCycleStartTimestamp());
                        double onCycleAcum = lastEvent.getOnAcum() + duration1;
                        // A driving gap adds to both the on-duty and the driving totals, on the
                        // event and in driverAcum.
                        double cycleAcum = lastEvent.getdAcum() + duration1;
                        UpdateEventAcum(newEvent, onCycleAcum, cycleAcum, 0, 0, duration1, onDuty24H);
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + duration1);
                        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + duration1);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + duration1);
                        // Limits are checked as each driving segment closes, using the totals just
                        // updated.
                        checkViolations(newEvent, lastEvent, driverAcum, driver, violations);
                        break;
                    }
                    case "OFF":
                    case "PU":
                    case "SB": {
                        double onCycleAcum;
                        double cycleAcum;
                        // Off time accumulates across consecutive OFF, PU and SB events; an
                        // on-duty predecessor has offAcumUSA 0, so the run restarts. Example: SB
                        // for 3 h then OFF for 7 h gives 10 h.
                        newEvent.setOffAcumUSA(lastEvent.getOffAcumUSA() + duration);
                        double cycleResetHours = EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum);
                        // The cycle reset is checked before the shift reset, so a long enough off
                        // run produces only the cycle reset.
                        if (newEvent.getOffAcumUSA() >= cycleResetHours) {
                            CycleReset(driver, driverAcum, newEvent, lastEvent);
                            onCycleAcum = 0;
                            cycleAcum = 0;
                            // Reset type 2 marks a cycle reset, and the event's running totals
                            // restart at zero.
                            UpdateEventAcum(newEvent, onCycleAcum, cycleAcum, 2, duration, 0, 0);
                        } else {
                            // Set here because, when ShiftReset marks the event with type 1,
                            // UpdateEventAcum is not called and these are the only off values the
                            // event keeps.
                            newEvent.setOffAcum(duration);
                            newEvent.setOffDuty(duration);
                            ShiftReset(driver, driverAcum, newEvent, lastEvent, events);
                            // A type 1 event keeps the onAcum and dAcum zeroed at the top, so the
                            // new shift's totals start from zero.
                            if (newEvent.getResetType() != 1) {
                                onCycleAcum = lastEvent.getOnAcum();
                                cycleAcum = lastEvent.getdAcum();
                                if (lastDutyStatus.equals("SB")) {
                                    // Sleeper time of at least two hours may complete a split; the
                                    // earlier qualifying SB period is looked for in the current
                                    // shift.
                                    if (newEvent.getDurationTime() >= 2) {
                                        Event firstEvent = EventBL.GetEvent(newEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp());
                                        long shiftStart = 0;
                                        if (firstEvent != null) {
                                            // The shift window is widened back by the off time
                                            // that led into the shift-start event.
                                            shiftStart = driverAcum.getShiftStartTimestamp() - (long) (firstEvent.getOffAcumUSA() * 3600);
                                        } else {
                                            shiftStart = driverAcum.getShiftStartTimestamp();
                                        }
                                        // The window ends where the current off run began.
                                        long endShiftTS = newEvent.getTimestamp() - (long) (newEvent.getOffAcumUSA() * 3600);
                                        List<Event> lstEvents = EventBL.GetEventsByTimestamps(newEvent.getHosDriverId(), shiftStart, endShiftTS);
                                        Event sbEvent = SplitManagerBL.checkSBEventForSplitTexasDynamic(shiftStart, endShiftTS, newEvent.getOffAcumUSA(), lstEvents);
                                        // A qualifying SB period inside the shift becomes the new
                                        // shift start, and the totals it had reached are
                                        // subtracted from the event and the shift.
                                        if (sbEvent != null && sbEvent.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
                                            onCycleAcum -= sbEvent.getOnAcum();
                                            cycleAcum -= sbEvent.getdAcum();
                                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - sbEvent.getOnAcum());
                                            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - sbEvent.getdAcum());
                                            driverAcum.setShiftStartTimestamp(sbEvent.getTimestamp());
                                            //Clean de driverAcum variables
                                            driverAcum.setSb8H(0);
                                            driverAcum.setSbSplitTimestamp(0);
                                            driverAcum.setSbSplitDuration(0);
                                        }
                                    }
                                }
                                UpdateEventAcum(newEvent, onCycleAcum, cycleAcum, 0, duration, 0, 0);
                            }
                        }
                        break;
                    }
                }
                // Also checked when the event starts driving, so a limit already passed while on
                // duty is reported when driving begins.
                if (EventBL.GetNewDutyStatus(newEvent).equals("D")) {
                    checkViolations(newEvent, lastEvent, driverAcum, driver, violations);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventDynamicManagerTexasBL.UpdateValuesForNewDutyStatusChange: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Restarts the cycle at the event: cycle total zero, cycle start recomputed from the event
     * time, and shift start, sbSplitTimestamp, offSplitTimestamp and lastBreakTimestamp all set to
     * the event timestamp.
     */
    private static void CycleReset(Driver driver, DriverAcum driverAcum, Event newEvent, Event lastEvent) {
        try {
            UpdateDriverAcum(driverAcum, 0, newEvent.getTimestamp(),
                    EventManagerUtil.GetStartingCycleTimestamp(driver, newEvent.getTimestamp()), newEvent.getTimestamp(), newEvent.getTimestamp(),
                    newEvent.getTimestamp());
            // Clears the predecessor's reset marker while keeping its totals, with offDuty copied
            // into both off fields, so only the latest event of an off run keeps the reset.
            if (lastEvent.getResetType() != 0) {
                UpdateEventAcum(lastEvent, lastEvent.getOnAcum(), lastEvent.getdAcum(), 0, lastEvent.getOffDuty(),
                        lastEvent.getOnDuty(), lastEvent.getOnDuty24H());
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventDynamicManagerTexasBL.CycleReset: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Marks the event with reset type 1 when the current off run reaches the rule set's shift
     * reset hours, clearing shift totals but keeping the cycle total. Example: with a threshold of
     * 8 h, OFF for 5 h then SB for 4 h gives 9 h, so the second event is marked.
     */
    private static void ShiftReset(Driver driver, DriverAcum driverAcum, Event e, Event lastEvent, List<Event> events) {
        try {
            double offAcumUSA = e.getOffAcumUSA();
            double numberOfHours = EventManagerUtil.getShiftResetHours(driver.getRuleSet());
            if (offAcumUSA > 0 && offAcumUSA >= numberOfHours) {
                // Only the latest event of an off run keeps the shift reset marker.
                if (lastEvent.getResetType() == 1) {
                    lastEvent.setResetType(0);
                }
                UpdateDriverAcum(driverAcum, driverAcum.getOnCycleAcum(), e.getTimestamp(),
                        driverAcum.getCycleStartTimestamp(), e.getTimestamp(),
                        e.getTimestamp(), e.getTimestamp());
                e.setResetType(1);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventDynamicManagerTexasBL.DailyClean: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Starts a new shift: shift totals and the three violation flags go to zero so each limit can
     * fire again, the cycle total is set to onCycleAcum, and the timestamps are taken from the
     * arguments as named.
     */
    private static void UpdateDriverAcum(DriverAcum driverAcum, double onCycleAcum, long ts1, long cycleTimestamp, long cycleReset, long splitReset, long breakReset) {
        try {
            driverAcum.setDrvShiftAcum(0);
            driverAcum.setOnShiftAcum(0);
            driverAcum.setOnCycleAcum(onCycleAcum);
            driverAcum.setShiftStartTimestamp(ts1);
            driverAcum.setCycleStartTimestamp(cycleTimestamp);
            driverAcum.setVioDrvShift(0);
            driverAcum.setVioOnShift(0);
            driverAcum.setVioOnCycle(0);
            driverAcum.setSb8H(0);
            driverAcum.setSbSplitDuration(0);
            driverAcum.setSbSplitTimestamp(cycleReset);
            driverAcum.setOffSplit(0);
            driverAcum.setOffSplitTimestamp(splitReset);
            driverAcum.setVioBreak(0);
            driverAcum.setLastBreakTimestamp(breakReset);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventDynamicManagerTexasBL.UpdateDriverAcum: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * offAcum is written to both the offAcum and offDuty fields of the event.
     */
    private static void UpdateEventAcum(Event event, double onAcum, double dAcum, int resetType, double offAcum, double onDuty, double onDuty24H) {
        try {
            event.setOnAcum(onAcum);
            event.setdAcum(dAcum);
            event.setResetType(resetType);
            event.setOffAcum(offAcum);
            event.setOffDuty(offAcum);
            event.setOnDuty(onDuty);
            event.setOnDuty24H(onDuty24H);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventDynamicManagerTexasBL.UpdateEventAcum: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Checks the driving-shift, on-duty-shift and cycle limits of the driver's rule set in turn.
     * Each limit fires at most once until UpdateDriverAcum clears its flag, and a limit whose code
     * or hours is 0 is skipped. A failed check leaves the flag at 0 so a later event can try
     * again.
     */
    private static void checkViolations(Event newEvent, Event lastEvent, DriverAcum driverAcum, Driver driver, List<Violation> violations) {
        try {
            if (newEvent == null || lastEvent == null || driverAcum == null || driver == null || violations == null)
                return;
            String lastDutyStatus = EventBL.GetNewDutyStatus(lastEvent);
            String newDutyStatus = EventBL.GetNewDutyStatus(newEvent);
            int vioDrivingShift = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
            // Adverse conditions are read from the event and can change the driving and on-duty
            // shift limits.
            boolean isAdverseEnabled = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(newEvent.getHosRuleSetId(), newEvent.getAdverseConditions());
            int drivingShiftHours = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, isAdverseEnabled);
            if (vioDrivingShift > 0 && drivingShiftHours > 0 && driverAcum.getVioDrvShift() == 0 && driverAcum.getDrvShiftAcum() > drivingShiftHours) {
                Violation v = null;
                if (lastDutyStatus.equals("D")) {
                    // Back-calculates when the limit was crossed inside the driving segment.
                    // Example: limit 12, total 13.5, new event at 50000 gives 50000 - 1.5 * 3600 =
                    // 44600, accepted if the segment started before 44600.
                    long violationTime = (long) (newEvent.getTimestamp() - ((driverAcum.getDrvShiftAcum() - drivingShiftHours) * 3600));
                    if (violationTime > lastEvent.getTimestamp() && violationTime <= newEvent.getTimestamp()) {
                        v = new Violation(newEvent.getHosDriverId(), lastEvent.getTimestamp(), violationTime, vioDrivingShift, String.valueOf(drivingShiftHours) + "-Hours Shift Driving Limit");
                        ApolloLogger.getInstance().d(TAG, "In checkViolationsShift 1 Triggered violation: " + drivingShiftHours + "-Hours Shift Driving Limit" + new Gson().toJson(v));
                    }
                } else {
                    // Starting to drive when already over the limit places the violation at the
                    // new event's timestamp.
                    if (newDutyStatus.equals("D")) {
                        v = new Violation(newEvent.getHosDriverId(), newEvent.getTimestamp(), newEvent.getTimestamp(), vioDrivingShift, String.valueOf(drivingShiftHours) + "-Hours Shift Driving Limit");
                        ApolloLogger.getInstance().d(TAG, "In checkViolationsShift 2 Triggered violation: " + drivingShiftHours + "-Hours Shift Driving Limit" + new Gson().toJson(v));
                    }
                }
                if (v != null) {
                    driverAcum.setVioDrvShift(1);
                    violations.add(v);
                }
            }
            // Reuses the variable for the on-duty shift limit, which also depends on the event's
            // short-haul flag.
            drivingShiftHours = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, isAdverseEnabled, newEvent.getIsShortHaulEnabled());
            int vioOnShift = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
            if (vioOnShift > 0 && drivingShiftHours > 0 && driverAcum.getVioOnShift() == 0 && driverAcum.getOnShiftAcum() > drivingShiftHours) {
                Violation v = null;
                if (lastDutyStatus.equals("D")) {
                    long violationTime = (long) (newEvent.getTimestamp() - ((driverAcum.getOnShiftAcum() - drivingShiftHours) * 3600));
                    if (violationTime > lastEvent.getTimestamp() && violationTime <= newEvent.getTimestamp()) {
                        v = new Violation(newEvent.getHosDriverId(), lastEvent.getTimestamp(), violationTime, vioOnShift, String.valueOf(drivingShiftHours) + "-Hours Shift OnDuty Limit");
                        ApolloLogger.getInstance().d(TAG, "In checkViolationsShift 3 Triggered violation: " + drivingShiftHours + "-Hours Shift OnDuty Limit" + new Gson().toJson(v));
                    }
                } else {
                    if (newDutyStatus.equals("D")) {
                        v = new Violation(newEvent.getHosDriverId(), newEvent.getTimestamp(), newEvent.getTimestamp(), vioOnShift, String.valueOf(drivingShiftHours) + "-Hours Shift OnDuty Limit");
                        ApolloLogger.getInstance().d(TAG, "In checkViolationsShift 4 Triggered violation: " + drivingShiftHours + "-Hours Shift OnDuty Limit" + new Gson().toJson(v));
                    }
                }
                if (v != null) {
                    driverAcum.setVioOnShift(1);
                    violations.add(v);
                }
            }
            // The cycle limit depends only on the rule set, not on adverse conditions.
            int cycleHours = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
            int vioCycle = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
            if (vioCycle > 0 && cycleHours > 0 && driverAcum.getVioOnCycle() == 0 && driverAcum.getOnCycleAcum() > cycleHours) {
                Violation v = null;
                if (lastDutyStatus.equals("D")) {
                    long violationTime = (long) (newEvent.getTimestamp() - ((driverAcum.getOnCycleAcum() - cycleHours) * 3600));
                    if (violationTime > lastEvent.getTimestamp() && violationTime <= newEvent.getTimestamp()) {
                        v = new Violation(newEvent.getHosDriverId(), lastEvent.getTimestamp(), violationTime, vioCycle, String.valueOf(cycleHours) + " Hours On-Duty Limit");
                        ApolloLogger.getInstance().d(TAG, "In checkViolationsShift 5 Triggered violation: " + cycleHours + "-Hours On-Duty Limit" + new Gson().toJson(v));
                    }
                } else {
                    if (newDutyStatus.equals("D")) {
                        v = new Violation(newEvent.getHosDriverId(), newEvent.getTimestamp(), newEvent.getTimestamp(), vioCycle, String.valueOf(cycleHours) + " Hours On-Duty Limit");
                        ApolloLogger.getInstance().d(TAG, "In checkViolationsShift 6 Triggered violation: " + cycleHours + "-Hours On-Duty Limit" + new Gson().toJson(v));
                    }
                }
                if (v != null) {
                    driverAcum.setVioOnCycle(1);
                    violations.add(v);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventDynamicManagerTexasBL.CheckViolations: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Finds the time of day of firstShift on the start date and again on the end date, using the
     * default time zone. If either falls strictly between start and end, it returns the hours from
     * that point to endTimestamp, otherwise 0. Example: anchor 06:00 and a segment from 04:00 to
     * 09:00 on the same day gives 3.0.
     */
    private static double GetOnDuty24HBetweenStatus(long startTimestamp, long endTimestamp, long firstShift) {
        double onDuty24H = 0;
        try {
            // Second timestamps are converted to milliseconds for Date.
            Date dateStartTS = new Date(startTimestamp * 1000L);
            Date dateEndTS = new Date(endTimestamp * 1000L);
            Date dateFirstShift = new Date(firstShift * 1000L);
            Date firsShift = new Date(dateStartTS.getTime());
            firsShift.setHours(dateFirstShift.getHours());
            firsShift.setMinutes(dateFirstShift.getMinutes());
            firsShift.setSeconds(dateFirstShift.getSeconds());
            Date firsShift2 = new Date(dateEndTS.getTime());
            firsShift2.setHours(dateFirstShift.getHours());
            firsShift2.setMinutes(dateFirstShift.getMinutes());
            firsShift2.setSeconds(dateFirstShift.getSeconds());
            Date setFirstShift = null;
            // The anchor on the start date is tried first, so for a segment spanning two anchors
            // the earlier one is used.
            if (dateStartTS.before(firsShift) && dateEndTS.after(firsShift)) {
                setFirstShift = firsShift;
            } else if (dateStartTS.before(firsShift2) && dateEndTS.after(firsShift2)) {
                setFirstShift = firsShift2;
            }
            if (setFirstShift != null) {
                onDuty24H = (double) (endTimestamp - (setFirstShift.getTime() / 1000)) / 3600;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventDynamicManagerTexasBL.GetOnDuty24HBetweenStatus: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return onDuty24H;
    }
}
