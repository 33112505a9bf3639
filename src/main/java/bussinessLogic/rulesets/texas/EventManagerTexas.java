/*
 * Keeps the Texas hours-of-service totals for a driver up to date as each new duty-status event
 * arrives. UpdateValuesForDutyStatusChange is the entry point: it compares the new event with the
 * previous one, turns the gap into hours, and adds them to the event's own running totals and to
 * the driver's shared DriverAcum record. Along the way it applies cycle or shift resets,
 * recomputes the cycle window, and collects limit violations. The helpers change that one
 * DriverAcum object in place, so the order of calls matters. Timestamps are epoch seconds and
 * every accumulated value is in hours.
 */
package bussinessLogic.rulesets.texas;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.split.SplitManagerBL;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventInformation;

import services.ApolloLogger;

import utils.Core;
import utils.Utils;

public class EventManagerTexas {

    private static final String TAG = "EventManagerTexas";

    /**
     * Restarts the whole cycle at the current event. The cycle on-duty total drops to 0, shift
     * totals and violation flags are cleared, and the cycle start is recomputed by
     * EventManagerUtil; the record is then persisted. Any non-zero reset type on the previous
     * event is set back to 0, saved again and re-queued for transfer as ADD_EVENT.
     */
    private static void CycleReset(Driver driver, DriverAcum driverAcum, Event currentHOSEvent, Event lastHOSEvent) {

        try {
            // The current timestamp fills every timestamp slot of UpdateDriverAcum: shift start,
            // sleeper split, off split and last break.
            UpdateDriverAcum(driverAcum, 0d, currentHOSEvent.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(driver, currentHOSEvent.getTimestamp()), currentHOSEvent.getTimestamp(), currentHOSEvent.getTimestamp(), currentHOSEvent.getTimestamp());
            DriverAcumBL.UpdateDriverAcum(driverAcum);
            if (lastHOSEvent.getResetType() != 0) {
                lastHOSEvent.setResetType(0);
                EventBL.UpdateEvent(lastHOSEvent);
                EventBL.AddEventToTransfer(lastHOSEvent, Core.TransferMotive.ADD_EVENT.ordinal());
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerTexas.CycleReset: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "CycleReset", e);
        }
    }

    /**
     * Returns how many hours of the interval from the previous event to the current one fall after
     * a daily boundary. That boundary is the cycle start's time of day, located by
     * GetStartDayInsideStatus; with no boundary inside the interval the result is 0. Example with
     * offset 0: cycle starts at 06:00, previous event at 04:00, current at 09:00 on the same day,
     * so the result is 3. Both calls in this class pass an offset of 0.
     */
    private static double GetOnDuty24HBetweenStatus(long lastHOSEventTimestamp, long currentHOSEventTimestamp, long cycleStartTimestamp, double offset) {
        double result = 0;
        try {
            long startDayInsideStatus = GetStartDayInsideStatus(cycleStartTimestamp, lastHOSEventTimestamp, currentHOSEventTimestamp);
            if (startDayInsideStatus > 0) {
                if (offset != 0) {
                    // A positive offset, in hours, moves the interval start later. Hours are
                    // counted from whichever comes later, the boundary or the shifted start. A
                    // negative offset moves the interval end earlier, and a boundary at or past
                    // that shifted end yields 0.
                    if (offset > 0 && startDayInsideStatus >= lastHOSEventTimestamp + offset * 3600) {
                        result = currentHOSEventTimestamp - startDayInsideStatus;
                        result = result / 3600;
                    } else if (offset > 0 && startDayInsideStatus < lastHOSEventTimestamp + offset * 3600) {
                        result = (currentHOSEventTimestamp - (lastHOSEventTimestamp + offset * 3600)) / 3600;
                    } else if (offset < 0 && startDayInsideStatus >= currentHOSEventTimestamp + offset * 3600) {
                        result = 0;
                    } else if (offset < 0 && startDayInsideStatus < currentHOSEventTimestamp + offset * 3600) {
                        result = ((currentHOSEventTimestamp + offset * 3600) - startDayInsideStatus) / 3600;
                    }
                } else {
                    result = currentHOSEventTimestamp - startDayInsideStatus;
                    result = result / 3600;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("Utils.GetOnDuty24HBetweenStatus: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Utils.GetOnDuty24HBetweenStatus", e);
        }
        return result;
    }

    /**
     * Copies the hour, minute and second of the cycle start onto the calendar dates of the
     * previous and current events, in the default time zone. It returns, in epoch seconds, the
     * first of those two moments that lies strictly between the two events, or 0 if neither does.
     * Example: cycle start at 06:00, previous event at day 1 22:00, current at day 2 08:00. Day 1
     * 06:00 is before the previous event, so day 2 06:00 is returned.
     */
    public static long GetStartDayInsideStatus(long cycleStartTimestamp, long lastHosEventTimestamp, long currentHosEventTimestamp) {

        long result = 0;

        try {
            Date startCycleDate = new Date(cycleStartTimestamp * 1000);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startCycleDate);

            Date lastHosEvent = new Date(lastHosEventTimestamp * 1000);
            Calendar calendarLastHosEvent = Calendar.getInstance();
            calendarLastHosEvent.setTime(lastHosEvent);
            calendarLastHosEvent.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
            calendarLastHosEvent.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
            calendarLastHosEvent.set(Calendar.SECOND, calendar.get(Calendar.SECOND));

            Date currentHosEvent = new Date(currentHosEventTimestamp * 1000);
            Calendar calendarCurrentHosEvent = Calendar.getInstance();
            calendarCurrentHosEvent.setTime(currentHosEvent);
            calendarCurrentHosEvent.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
            calendarCurrentHosEvent.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
            calendarCurrentHosEvent.set(Calendar.SECOND, calendar.get(Calendar.SECOND));

            // The candidate on the previous event's day is tried first because it is the earlier
            // of the two. A boundary exactly equal to either event timestamp does not count as
            // inside.
            if (lastHosEvent.before(calendarLastHosEvent.getTime()) && currentHosEvent.after(calendarLastHosEvent.getTime())) {
                result = calendarLastHosEvent.getTimeInMillis() / 1000;
            } else if (lastHosEvent.before(calendarCurrentHosEvent.getTime()) && currentHosEvent.after(calendarCurrentHosEvent.getTime())) {
                result = calendarCurrentHosEvent.getTimeInMillis() / 1000;
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerTexas.GetStartDayInsideStatus: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "GetStartDayInsideStatus", e);
        }
        return result;
    }

    /**
     * Applies a shift reset once the consecutive off-duty hours stored on the current event reach
     * the rule set's shift-reset hours. Shift totals and flags are cleared, the cycle total and
     * cycle start are kept, and the shift starts at the current event. The current event is marked
     * with reset type 1, which the caller then reads. That mark is only in memory until the caller
     * stores the event.
     */
    private static void ShiftReset(Driver driver, DriverAcum driverAcum, Event currentHOSEvent, Event lastHOSEvent) {

        try {
            double offAcumUSA = currentHOSEvent.getOffAcumUSA();
            if (offAcumUSA > 0 && offAcumUSA >= EventManagerUtil.getShiftResetHours(driver.getRuleSet())) {
                // Only a previous reset type of 1 is cleared here; a 2 from a cycle reset is left
                // as it is.
                if(lastHOSEvent.getResetType() == 1){
                    lastHOSEvent.setResetType(0);
                    EventBL.UpdateEvent(lastHOSEvent);
                    EventBL.AddEventToTransfer(lastHOSEvent, Core.TransferMotive.ADD_EVENT.ordinal());
                }
                UpdateDriverAcum(driverAcum, driverAcum.getOnCycleAcum(), currentHOSEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), currentHOSEvent.getTimestamp(), currentHOSEvent.getTimestamp(), currentHOSEvent.getTimestamp());
                DriverAcumBL.UpdateDriverAcum(driverAcum);
                currentHOSEvent.setResetType(1);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerTexas.ShiftReset: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "ShiftReset", e);
        }
    }

    /**
     * Writes the given totals onto the event. The value passed as offAcumUSA goes into both
     * offAcum and offDuty; the event's own offAcumUSA field is left untouched.
     */
    private static void UpdateAcum(Event currentHOSEvent, double onAcum, double dAcum, int resetType, double offAcumUSA, double onDuty, double onDuty24H) {

        try {
            currentHOSEvent.setOnAcum(onAcum);
            currentHOSEvent.setdAcum(dAcum);
            currentHOSEvent.setResetType(resetType);
            currentHOSEvent.setOffAcum(offAcumUSA);
            currentHOSEvent.setOffDuty(offAcumUSA);
            currentHOSEvent.setOnDuty(onDuty);
            currentHOSEvent.setOnDuty24H(onDuty24H);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerTexas.UpdateAcum: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Clears every shift-level total, the violation flags and the sleeper and off split state,
     * then sets the given cycle total and timestamps. The parameter names do not match the fields
     * they set: sbDuration24HTimestamp becomes the shift start, adj110HoursTimestamp the sleeper
     * split timestamp, offDuration24HTimestamp the off split timestamp, and
     * cycle34OffDutyTimestamp the last break timestamp. Nothing is persisted here; callers do
     * that.
     */
    private static void UpdateDriverAcum(DriverAcum driverAcum, double onCycleAcum, long sbDuration24HTimestamp, long cycleStartTimestamp, long adj110HoursTimestamp, long offDuration24HTimestamp, long cycle34OffDutyTimestamp) {

        try {
            driverAcum.setDrvShiftAcum(0d);
            driverAcum.setOnShiftAcum(0d);
            driverAcum.setOnCycleAcum(onCycleAcum);
            driverAcum.setShiftStartTimestamp(sbDuration24HTimestamp);
            driverAcum.setCycleStartTimestamp(cycleStartTimestamp);
            driverAcum.setVioDrvShift(0);
            driverAcum.setVioOnShift(0);
            driverAcum.setVioOnCycle(0);
            driverAcum.setSb8H(0);
            driverAcum.setSbSplitDuration(0d);
            driverAcum.setSbSplitTimestamp(adj110HoursTimestamp);
            driverAcum.setOffSplit(0);
            driverAcum.setOffSplitTimestamp(offDuration24HTimestamp);
            driverAcum.setVioBreak(0);
            driverAcum.setLastBreakTimestamp(cycle34OffDutyTimestamp);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerTexas.UpdateDriverAcum: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "UpdateValuesForNewDutyStatusChange", e);
        }
    }

    /**
     * Takes the previous event from the caller, or looks up the driver's last active duty-status
     * change when none is given. It computes the elapsed hours and updates totals by the old
     * status, checks violations, then stores the event, the deduplicated violations and the
     * DriverAcum. It returns the DriverAcum, which is null only if loading it failed.
     */
    public static DriverAcum UpdateValuesForDutyStatusChange(Event currentHOSEvent, Event lastHOSEvent, Driver driver, List<Violation> violations, int transferMotive, EventInformation eventInformation) {
        if (violations == null) {
            violations = new ArrayList<>();
        }
        DriverAcum driverAcum = null;
        try {

            // The totals start at zero, so when there is no previous event, or the old status
            // matches no case, the event is stored with zeros.
            currentHOSEvent.setResetType(0);
            currentHOSEvent.setOnAcum(0d);
            currentHOSEvent.setdAcum(0d);
            currentHOSEvent.setOffAcumUSA(0d);
            driverAcum = DriverAcumBL.GetDriverAcum(currentHOSEvent.getHosDriverId());

            if (lastHOSEvent == null) {
                lastHOSEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(currentHOSEvent.getHosDriverId());
            }

            if (driverAcum == null) {
                // With no stored record, a new one is created and added. Its arguments are zeros
                // and the current event timestamp, except for the cycle start, which comes from
                // EventManagerUtil.
                driverAcum = new DriverAcum(driver.getHosDriverId(), 0d, 0d, 0d, currentHOSEvent.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(driver, currentHOSEvent.getTimestamp()), 0, 0, 0, 0, 0d, currentHOSEvent.getTimestamp(), 0, currentHOSEvent.getTimestamp(), 0, currentHOSEvent.getTimestamp(), 0, currentHOSEvent.getTimestamp(), 0d, 0d, 0d, 0d, 0, 0d, 0, currentHOSEvent.getTimestamp(), currentHOSEvent.getTimestamp(), 0, 0, 0, 0, 0, 0, 0d, 0, 0d, 0L);
                DriverAcumBL.AddDriverAcum(driverAcum);
            } else {
                // A record exists but the driver has no earlier duty-status event, so shift and
                // cycle both restart at this event.
                if (lastHOSEvent == null) {
                    UpdateDriverAcum(driverAcum, 0d, currentHOSEvent.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(driver, currentHOSEvent.getTimestamp()), currentHOSEvent.getTimestamp(), currentHOSEvent.getTimestamp(), currentHOSEvent.getTimestamp());
                    DriverAcumBL.UpdateDriverAcum(driverAcum);
                }
            }

            if (lastHOSEvent != null) {
                String oldStatus = EventBL.GetNewDutyStatus(lastHOSEvent);
                String newStatus = EventBL.GetNewDutyStatus(currentHOSEvent);
                // Gap in hours. Example: previous event at 08:00, current at 10:30, so 9000 s
                // becomes 2.5.
                double duration = currentHOSEvent.getTimestamp() - lastHOSEvent.getTimestamp();
                duration = duration / 3600;
                currentHOSEvent.setDurationTime(duration);

                //Si es un evento de Driving Automático, y la respuesta fue que si condujo, buscar previo
                if(EventBL.isEventDrivingAutomatic(lastHOSEvent) && lastHOSEvent.getClientData1() == 1){
                    // When the earlier event is also an automatic driving event answered with 1,
                    // or there is none, a synthetic OFF event at the previous event's timestamp
                    // stands in. Only oldStatus changes here; the totals below are still read from
                    // lastHOSEvent.
                    Event eventBefore = EventBL.GetBefore(lastHOSEvent.getHosDriverId(), lastHOSEvent.getTimestamp());
                    if (eventBefore == null || (EventBL.isEventDrivingAutomatic(eventBefore) && eventBefore.getClientData1() == 1) ) {
                        eventBefore = new Event();
                        eventBefore.setNewDriverStatus("OFF");
                        eventBefore.setEventType(1);
                        eventBefore.setEventCode(1);
                        eventBefore.setTimestamp(lastHOSEvent.getTimestamp());
                    }
                    oldStatus = EventBL.GetNewDutyStatus(eventBefore);
                }

                // Off statuses (OFF, SB, PU) build up off time and may reset the cycle or shift.
                // On statuses (ON, YM, PS, ON-WT) add to on-duty totals, and D adds to both
                // on-duty and driving totals.
                switch (oldStatus) {
                    case "OFF":
                    case "SB":
                    case "PU":

                        // Consecutive off hours carry forward from the previous event. Example: 8
                        // h already stored plus a 3 h gap gives 11.
                        currentHOSEvent.setOffAcumUSA(lastHOSEvent.getOffAcumUSA() + duration);
                        // A cycle reset is checked before a shift reset. After CycleReset,
                        // UpdateAcum sets reset type 2 and zeroes the on-duty and driving totals,
                        // while offAcumUSA keeps the running off total.
                        if (currentHOSEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) { //Validate for cycle reset
                            CycleReset(driver, driverAcum, currentHOSEvent, lastHOSEvent);
                            UpdateAcum(currentHOSEvent, 0d, 0d, 2, duration, 0d, 0d);
                        } else {
                            // Reset Shift
                            driverAcum = adjustCycle(driverAcum, driver);
                            // adjustCycle has just recomputed the cycle window. offAcum and
                            // offDuty are set here so they are present even when ShiftReset marks
                            // a reset and the UpdateAcum below is skipped.
                            currentHOSEvent.setOffAcum(duration);
                            currentHOSEvent.setOffDuty(duration);
                            ShiftReset(driver, driverAcum, currentHOSEvent, lastHOSEvent);

                            if(currentHOSEvent.getResetType() != 1){

                                // Without a shift reset, the event's on-duty and driving totals
                                // carry over unchanged from the previous event.
                                double dAcum = lastHOSEvent.getdAcum();
                                double onAcum = lastHOSEvent.getOnAcum();

                                //Check sleeper berth split
                                if (oldStatus.equals("SB") && currentHOSEvent.getDurationTime() >= 2){
                                    // This split check runs only for a sleeper-berth stretch of at
                                    // least 2 h. The search window starts at the shift start,
                                    // moved back by the off hours stored on the shift's first
                                    // event, and ends where the current off stretch began.
                                    Event firstShiftEvent = EventBL.GetEvent(currentHOSEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp());
                                    long firstEventTimestamp = driverAcum.getShiftStartTimestamp();
                                    if(firstShiftEvent != null){
                                        firstEventTimestamp -= (long) (firstShiftEvent.getOffAcumUSA() * 3600);
                                    }
                                    // Example: current timestamp T with 3 off hours accumulated
                                    // gives an end bound of T - 10800.
                                    long lastEventTimestamp = currentHOSEvent.getTimestamp() - (long) (currentHOSEvent.getOffAcumUSA() * 3600);
                                    List<Event> eventsBetween = EventBL.GetEventsByTimestamps(currentHOSEvent.getHosDriverId(), firstEventTimestamp, lastEventTimestamp);
                                    Event eventAfterSplitDay = SplitManagerBL.checkSBEventForSplitTexas(currentHOSEvent.getOffAcumUSA(), eventsBetween);
                                    // If SplitManagerBL picks an event after the shift start, that
                                    // event's on-duty and driving totals are taken off both this
                                    // event and the driver's shift totals. The shift then restarts
                                    // at that event and the sleeper split state is cleared.
                                    if(eventAfterSplitDay != null && eventAfterSplitDay.getTimestamp() > driverAcum.getShiftStartTimestamp()){  //Si se encontró el evento posterior y la fecha es mayor a shift start
                                        onAcum -= eventAfterSplitDay.getOnAcum();  //Restar al otra parte del split al shift on acum
                                        dAcum -= eventAfterSplitDay.getdAcum();  //Restar al otra parte del split al shift driving
                                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - eventAfterSplitDay.getOnAcum());
                                        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - eventAfterSplitDay.getdAcum());
                                        driverAcum.setShiftStartTimestamp(eventAfterSplitDay.getTimestamp());
                                        driverAcum.setSb8H(0);
                                        driverAcum.setSbSplitTimestamp(0L);
                                        driverAcum.setSbSplitDuration(0d);
                                    }
                                }
                                // Reset type 0; offAcum and offDuty hold only this gap.
                                UpdateAcum(currentHOSEvent, onAcum, dAcum, 0, duration, 0d, 0d);
                            }
                        }

                        break;
                    case "ON":
                    case "YM":
                    case "PS":
                    case "ON-WT": {
                        // The exemption amount from EventBL is taken off the gap. Example: a 3 h
                        // gap with 1 h exempt leaves 2.
                        duration = Math.abs(duration - EventBL.GetAmountExemption(lastHOSEvent, currentHOSEvent, driver));
                        double onDuty24HBetweenStatus = GetOnDuty24HBetweenStatus(lastHOSEvent.getTimestamp(), currentHOSEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);
                        UpdateAcum(currentHOSEvent, lastHOSEvent.getOnAcum() + duration, lastHOSEvent.getdAcum(), 0, 0d, duration, onDuty24HBetweenStatus);
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + duration);
                        // adjustCycle rebuilds the cycle total from events it loads, and
                        // getOnDutyCycle only counts time between pairs of loaded events. This
                        // event is stored only at the end of this method, so the span ending at it
                        // is added by hand.
                        driverAcum = adjustCycle(driverAcum, driver);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + duration);
                        break;
                    }
                    case "D": {

                        //Si es un evento de Driving Automático, y la respuesta fue ficticia, no agregar duración a los horarios totales
                        if(!EventBL.isEventDrivingAutomatic(lastHOSEvent) || lastHOSEvent.getClientData1() != 1){
                            // Same as the on-duty case, but the gap is also added to both driving
                            // totals. Violations are checked here for driving that just ended.
                            duration = Math.abs(duration - EventBL.GetAmountExemption(lastHOSEvent, currentHOSEvent, driver));
                            double onDuty24HBetweenStatus = GetOnDuty24HBetweenStatus(lastHOSEvent.getTimestamp(), currentHOSEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);
                            UpdateAcum(currentHOSEvent, lastHOSEvent.getOnAcum() + duration, lastHOSEvent.getdAcum() + duration, 0, 0d, duration, onDuty24HBetweenStatus);
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + duration);
                            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + duration);
                            driverAcum = adjustCycle(driverAcum, driver);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + duration);
                            checkViolations(currentHOSEvent, lastHOSEvent, driverAcum, driver, violations);
                        }


                        break;
                    }
                }

                // Starting to drive can itself break a limit that is already past, which is the
                // newStatus branch in checkViolations. The flags set on the first hit keep the
                // same violation from being added twice.
                if (newStatus.equals("D")) {
                    checkViolations(currentHOSEvent, lastHOSEvent, driverAcum, driver, violations);
                }
            }

            // The id returned by AddEvent becomes the event's header id, and the event is queued
            // with the caller's transfer motive.
            currentHOSEvent.setHosHeaderId(EventBL.AddEvent(currentHOSEvent));
            EventBL.AddEventToTransfer(currentHOSEvent, transferMotive);

            // Each remaining violation is stored, takes the returned local id and is queued for
            // transfer.
            violations = ViolationBL.RemoveRepeatedViolations(violations);
            for (Violation violation : violations) {
                violation.setLocalViolationId(ViolationBL.AddViolation(violation));
                ViolationBL.AddViolationToTransfer(violation);
            }

            // Persists the final state, since helpers may have changed the record after their own
            // saves.
            DriverAcumBL.UpdateDriverAcum(driverAcum);

        } catch (Exception e) {
            // Any failure is logged and swallowed. The returned record may be partly updated and
            // the event may not have been stored.
            Utils.SendErrorToFirebaseCrashlytics("EventManagerTexas.UpdateValuesForNewDutyStatusChange: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "UpdateValuesForNewDutyStatusChange", e);
        }

        return driverAcum;
    }

    /**
     * Moves the cycle start forward, never back, to the value from GetDaysCycleTimestamp. It then
     * always rebuilds onCycleAcum from stored events from that start onward, with an end of 0
     * meaning no end, and persists the record. Failures are ignored silently, and the same object
     * is returned.
     */
    private static DriverAcum adjustCycle(DriverAcum driverAcum, Driver driver) {
        if (driverAcum != null && driver != null) {
            try {
                long newStartCycleTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());
                if (newStartCycleTimestamp > driverAcum.getCycleStartTimestamp()) {
                    driverAcum.setCycleStartTimestamp(newStartCycleTimestamp);
                } else {
                    newStartCycleTimestamp = driverAcum.getCycleStartTimestamp();
                }
                driverAcum.setOnCycleAcum(getOnDutyCycle(driver.getHosDriverId(), newStartCycleTimestamp, 0));
                DriverAcumBL.UpdateDriverAcum(driverAcum);
            } catch (Exception e) {
            }
        }
        return driverAcum;
    }

    /**
     * Unlike adjustCycle, this changes and saves nothing unless the computed cycle start is later
     * than the current one. Failures are ignored silently.
     */
    public static void checkAdjustCycle(DriverAcum driverAcum, Driver driver) {
        if (driverAcum != null && driver != null) {
            try {
                long newStartCycleTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());
                if (newStartCycleTimestamp > driverAcum.getCycleStartTimestamp()) {
                    driverAcum.setOnCycleAcum(getOnDutyCycle(driver.getHosDriverId(), newStartCycleTimestamp, 0));
                    driverAcum.setCycleStartTimestamp(newStartCycleTimestamp);
                    DriverAcumBL.UpdateDriverAcum(driverAcum);
                }
            } catch (Exception e) {
            }
        }
    }

    //******* VIOLATIONS ********//

    private static void checkViolations(Event currentHOSEvent, Event lastHOSEvent, DriverAcum driverAcum, Driver driver, List<Violation> violations) {

        // Runs three checks in order: shift driving, shift on-duty and cycle on-duty. Each fires
        // only when its code and hours are positive, its flag is 0 and the total is strictly above
        // the limit. After driving, the violation time is the current time minus the excess and
        // must fall after the previous event and no later than the current one. Example: limit 12,
        // total 12.5, current T gives T - 1800. Otherwise, when driving starts, the violation is
        // placed at the current timestamp. A flag set to 1 stops repeats until UpdateDriverAcum
        // clears it.
        if (currentHOSEvent != null && lastHOSEvent != null && driverAcum != null && driver != null && violations != null) {
            try {
                String oldStatus = EventBL.GetNewDutyStatus(lastHOSEvent);
                String newStatus = EventBL.GetNewDutyStatus(currentHOSEvent);

                // Shift Driving
                Violation violation = null;
                int violationCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
                // The driving limit depends on the rule set and on whether the current event's
                // adverse-conditions value enables the extension.
                int hours = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), currentHOSEvent.getAdverseConditions()));
                if (violationCode > 0 && hours > 0 && driverAcum.getVioDrvShift() == 0 && driverAcum.getDrvShiftAcum() > hours) {
                    if (oldStatus.equals("D")) {
                        long violationTimestamp = (long) (currentHOSEvent.getTimestamp() - ((driverAcum.getDrvShiftAcum() - hours) * 3600.0));
                        if (violationTimestamp > lastHOSEvent.getTimestamp() && violationTimestamp <= currentHOSEvent.getTimestamp()) {
                            violation = new Violation(currentHOSEvent.getHosDriverId(), lastHOSEvent.getTimestamp(), violationTimestamp, violationCode, hours + "-Hours Shift Driving Limit");
                            ApolloLogger.getInstance().d(TAG, "In checkViolations 1 Triggered violation: " +  hours + "-Hours Shift Driving Limit " + new Gson().toJson(violation));
                        }
                    } else if (newStatus.equals("D")) {
                        violation = new Violation(currentHOSEvent.getHosDriverId(), currentHOSEvent.getTimestamp(), currentHOSEvent.getTimestamp(), violationCode, hours + "-Hours Shift Driving Limit");
                        ApolloLogger.getInstance().d(TAG, "In checkViolations 2 Triggered violation: " +  hours + "-Hours Shift Driving Limit " + new Gson().toJson(violation));
                    }
                    if (violation != null) {
                        driverAcum.setVioDrvShift(1);
                        violations.add(violation);
                    }
                }

                // Shift OnDuty
                violation = null;
                // The on-duty shift limit also depends on the driver's short-haul setting being 1.
                hours = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), currentHOSEvent.getAdverseConditions()), driver.getShortHaulEnabled().intValue() == 1);
                violationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
                if (violationCode > 0 && hours > 0 && driverAcum.getVioOnShift() == 0 && driverAcum.getOnShiftAcum() > hours) {

                    if(oldStatus.equals("D")) {
                        long violationTimestamp = (long) (currentHOSEvent.getTimestamp() - ((driverAcum.getOnShiftAcum() - hours) * 3600.0));
                        if (violationTimestamp > lastHOSEvent.getTimestamp() && violationTimestamp <= currentHOSEvent.getTimestamp()) {
                            violation = new Violation(currentHOSEvent.getHosDriverId(), lastHOSEvent.getTimestamp(), violationTimestamp, violationCode, hours + "-Hours Shift OnDuty Limit");
                            ApolloLogger.getInstance().d(TAG, "In checkViolations 3 Triggered violation: " + hours + "-Hours Shift OnDuty Limit " + new Gson().toJson(violation));
                        }
                    }else if(newStatus.equals("D")) {
                        violation = new Violation(currentHOSEvent.getHosDriverId(), currentHOSEvent.getTimestamp(), currentHOSEvent.getTimestamp(), violationCode, hours + "-Hours Shift OnDuty Limit");
                        ApolloLogger.getInstance().d(TAG, "In checkViolations 4 Triggered violation: " +  hours + "-Hours Shift OnDuty Limit " + new Gson().toJson(violation));
                    }
                    if (violation != null) {
                        driverAcum.setVioOnShift(1);
                        violations.add(violation);
                    }
                }


                // Cycle OnDuty
                violation = null;
                // The cycle limit comes from the rule set alone, with no adverse or short-haul
                // adjustment.
                hours = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
                violationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
                if (violationCode > 0 && hours > 0 && driverAcum.getVioOnCycle() == 0 && driverAcum.getOnCycleAcum() > hours) {
                     if(oldStatus.equals("D")) {
                         long violationTimestamp = (long) (currentHOSEvent.getTimestamp() - ((driverAcum.getOnCycleAcum() - hours) * 3600.0));
                         if (violationTimestamp > lastHOSEvent.getTimestamp() && violationTimestamp <= currentHOSEvent.getTimestamp()) {
                             violation = new Violation(currentHOSEvent.getHosDriverId(), lastHOSEvent.getTimestamp(), violationTimestamp, violationCode, hours + " Hours On-Duty Limit");
                             ApolloLogger.getInstance().d(TAG, "In checkViolations 5 Triggered violation: " +  hours + "-Hours Shift On-Duty Limit " + new Gson().toJson(violation));
                         }
                     }else if (newStatus.equals("D")) {
                         violation = new Violation(currentHOSEvent.getHosDriverId(), currentHOSEvent.getTimestamp(), currentHOSEvent.getTimestamp(), violationCode, hours + " Hours On-Duty Limit");
                         ApolloLogger.getInstance().d(TAG, "In checkViolations 6 Triggered violation: " +  hours + "-Hours Shift On-Duty Limit " + new Gson().toJson(violation));
                    }
                    if (violation != null) {
                        driverAcum.setVioOnCycle(1);
                        violations.add(violation);
                    }
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("EventManagerTexas.CheckViolations: ", e.getMessage());
                ApolloLogger.getInstance().e(TAG, "CheckViolations", e);
            }
        }
    }

    /**
     * Sums the hours spent in ON, D, YM or PS between consecutive events from startTimestamp to
     * endTimestamp, where an end of 0 means no end. The gap before an automatic driving event
     * flagged as an error is left out. It returns 0 when the start is not positive, when the end
     * is non-zero and not after the start, or when loading fails.
     */
    public static double getOnDutyCycle(int driverId, long startTimestamp, long endTimestamp) {

        double result = 0f;

        if (startTimestamp > 0 && (endTimestamp == 0 || startTimestamp < endTimestamp)) {
            try {
                List<Event> events = EventBL.GetEventsByTimestamps(driverId, startTimestamp, endTimestamp);
                if (events != null) {
                    Event lastHOSEvent = null;
                    for (Event currentHOSEvent : events) {
                        // Events at or before the start are not counted as ends of a span, but
                        // they still become the previous event for the next one. The first counted
                        // event with no earlier one in the list is paired with the event before it
                        // from EventBL, or with a synthetic OFF that adds nothing.
                        if (currentHOSEvent.getTimestamp() > startTimestamp) {
                            if (lastHOSEvent == null) {
                                lastHOSEvent = EventBL.GetBefore(driverId, currentHOSEvent.getTimestamp());
                            }
                            if (lastHOSEvent == null) {
                                lastHOSEvent = new Event();
                                lastHOSEvent.setNewDriverStatus("OFF");
                            }
                            String oldStatus = EventBL.GetNewDutyStatus(lastHOSEvent);
                            //Si el evento es automatico y fue marcado de error, no agregar el tiempo
                            if (("ON".equals(oldStatus) || "D".equals(oldStatus)
                                    || "YM".equals(oldStatus) || "PS".equals(oldStatus))
                                    && !EventBL.isAutomaticDrivingEventMarkedAsError(lastHOSEvent)) {

                                // A span that began before the window is counted only from
                                // startTimestamp. Example: start 06:00, previous ON event at
                                // 04:00, next event at 09:00 adds 3.
                                if (lastHOSEvent.getTimestamp() >= startTimestamp) {
                                    long timestamp = currentHOSEvent.getTimestamp() - lastHOSEvent.getTimestamp();
                                    result += timestamp / 3600.0;

                                } else if (lastHOSEvent.getTimestamp() < startTimestamp) {
                                    long timestamp = currentHOSEvent.getTimestamp() - startTimestamp;
                                    result += timestamp / 3600.0;
                                }
                            }
                        }
                        // Time after the last loaded event is never counted, because each span
                        // needs a later event to close it.
                        lastHOSEvent = currentHOSEvent;
                    }
                }
            } catch (Exception e) {
            }
        }

        return result;
    }
}
