/*
 * Computes hours-of-service totals for a driver each time a new duty status event arrives, then
 * stores the event, any violations and the driver's running totals.
 * UpdateValuesForDutyStatusChange loads or creates the driver's DriverAcum record and measures the
 * time spent in the previous status. It adds that time to the event's and the driver's shift and
 * cycle totals according to that status, where off-duty and sleeper periods can reset the shift or
 * move its start through split-sleeper logic. Cycle totals are rebuilt from stored events by
 * adjustCycle and getOnDutyCycle, and checkViolations compares the totals with rule set limits.
 * The same DriverAcum object is changed in place and persisted by several of these helpers along
 * the way.
 */
package bussinessLogic.rulesets.passenger;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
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

/**
 * Holds only static methods and keeps no state of its own; all running totals live in the
 * DriverAcum record and on the events passed in.
 */
public class EventManagerPassenger {

    private static final String TAG = "EventManagerPassenger";

    /*Returns the event time of day placed on the start or end date when it falls between both dates, otherwise 0*/
    public static long GetStartDayInsideStatus(long eventTimestamp, long startDate, long endDate){
        // Stays 0 when neither candidate falls strictly inside the range or when an exception is
        // caught. The comparisons are strict, so a candidate equal to either bound is rejected.
        // Example: event at 14:00, start Monday 10:00, end Tuesday 09:00; Monday 14:00 lies
        // between them and is returned as epoch seconds.
        long time = 0;
        try {
            // Inputs are epoch seconds and are scaled to milliseconds here; Calendar.getInstance
            // uses the default time zone, so the day boundaries follow the device zone.
            Date date = new Date(eventTimestamp * 1000);
            Calendar eventCalendar = Calendar.getInstance();
            eventCalendar.setTime(date);

            Date startHour = new Date(startDate * 1000);
            Calendar startHourCalendar = Calendar.getInstance();
            startHourCalendar.setTime(startHour);
            // Copies the event's hour, minute and second onto the start date's day, keeping that
            // day's date.
            startHourCalendar.set(Calendar.HOUR_OF_DAY, eventCalendar.get(Calendar.HOUR_OF_DAY));
            startHourCalendar.set(Calendar.MINUTE, eventCalendar.get(Calendar.MINUTE));
            startHourCalendar.set(Calendar.SECOND, eventCalendar.get(Calendar.SECOND));

            Date endHour = new Date(endDate * 1000);
            Calendar endHourCalendar = Calendar.getInstance();
            endHourCalendar.setTime(endHour);
            // Builds the same time of day on the end date's day, used only when the start-day
            // candidate is out of range.
            endHourCalendar.set(Calendar.HOUR_OF_DAY, eventCalendar.get(Calendar.HOUR_OF_DAY));
            endHourCalendar.set(Calendar.MINUTE, eventCalendar.get(Calendar.MINUTE));
            endHourCalendar.set(Calendar.SECOND, eventCalendar.get(Calendar.SECOND));

            if (startHour.before(startHourCalendar.getTime()) && endHour.after(startHourCalendar.getTime())) {
                time = startHourCalendar.getTimeInMillis() / 1000;
            } else if (startHour.before(endHourCalendar.getTime()) && endHour.after(endHourCalendar.getTime())) {
                time = endHourCalendar.getTimeInMillis() / 1000;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerPassenger.GetStartDayInsideStatus: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "GetStartDayInsideStatus", ex);
        }

        return time;
    }

    /**
     * Starts a new shift at the current event: the cycle total and cycle start are kept, while
     * shift totals, split markers, break marker and violation flags are reset through
     * UpdateDriverAcum.
     */
    private static void ShiftReset(DriverAcum driverAcum, Event currentEvent, Event lastActiveDutyStatusChange){
        //If the last event was marked as shift reset, clear its mark
        if(lastActiveDutyStatusChange.getResetType() == 1){
            lastActiveDutyStatusChange.setResetType(0);
            EventBL.UpdateEvent(lastActiveDutyStatusChange);
            EventBL.AddEventToTransfer(lastActiveDutyStatusChange, Core.TransferMotive.ADD_EVENT.ordinal());
        }

        UpdateDriverAcum(driverAcum, 0, driverAcum.getOnCycleAcum(), currentEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(),
                currentEvent.getTimestamp(), currentEvent.getTimestamp(), currentEvent.getTimestamp());
        // Marks the current event as the shift reset point and zeroes its on-duty and driving
        // totals, overriding what UpdateAcum wrote just before.
        currentEvent.setResetType(1);
        currentEvent.setOnAcum(0);
        currentEvent.setdAcum(0);
    }

    /**
     * Writes the running totals onto the event; offAcum is stored as both the off accumulator and
     * the off-duty value.
     */
    private static void UpdateAcum(Event currentEvent, double onAcum, double dAcum, int resetType, double offAcum,
                                    double onDuty, double onDuty24H, double offAcumUSA){
        try{
            currentEvent.setOnAcum(onAcum);
            currentEvent.setdAcum(dAcum);
            currentEvent.setResetType(resetType);
            currentEvent.setOffAcum(offAcum);
            currentEvent.setOffDuty(offAcum);
            currentEvent.setOffAcumUSA(offAcumUSA);
            currentEvent.setOnDuty(onDuty);
            currentEvent.setOnDuty24H(onDuty24H);
        } catch(Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("EventManagerPassenger.UpdateAcum: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Driving shift total, split durations, the sleeper flag and all violation flags are always
     * zeroed here, whatever arguments are passed.
     */
    private static void UpdateDriverAcum(DriverAcum driverAcum, double onShiftAcum, double onCycleAcum, long shiftStartTimestamp,
                                   long cycleStartTimestamp, long sbSplitTimestamp, long offSpitTimestamp, long lastBreakTimestamp){
        try{
            driverAcum.setDrvShiftAcum(0);
            driverAcum.setOnShiftAcum(onShiftAcum);
            driverAcum.setOnCycleAcum(onCycleAcum);
            driverAcum.setShiftStartTimestamp(shiftStartTimestamp);
            driverAcum.setCycleStartTimestamp(cycleStartTimestamp);

            driverAcum.setVioDrvShift(0);
            driverAcum.setVioOnShift(0);
            driverAcum.setVioOnCycle(0);
            driverAcum.setSb8H(0);
            driverAcum.setSbSplitDuration(0);
            driverAcum.setSbSplitTimestamp(sbSplitTimestamp);
            driverAcum.setOffSplit(0);
            driverAcum.setOffSplitTimestamp(offSpitTimestamp);
            driverAcum.setVioBreak(0);
            driverAcum.setLastBreakTimestamp(lastBreakTimestamp);
        } catch(Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("EventManagerPassenger.UpdateDriverAcum: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /*UPDATES VALUES IF DRIVER HAD A DUTY STATUS CHANGE*/
    public static DriverAcum UpdateValuesForDutyStatusChange(Event currentEvent, Event lastActiveEvent, Driver driver, List<Violation> txViolations,
                                      int transferMotive, EventInformation customEventInformation){

        // A null list is replaced so violations found below can still be collected, saved and
        // transferred.
        if(txViolations == null)
            txViolations = new ArrayList<>();

        DriverAcum driverAcum = null;
        try{
            double resetOnAcum = 0;
            double resetDAcum = 0;
            // Clears the event's reset mark and totals first, so an event whose previous status is
            // unknown or missing is saved with zeros.
            currentEvent.setResetType(0);
            currentEvent.setOnAcum(resetOnAcum);
            currentEvent.setdAcum(resetDAcum);

            // May return null for a driver with no stored record yet, which the branch below
            // handles.
            driverAcum = DriverAcumBL.GetDriverAcum(currentEvent.getHosDriverId());

            //Get last duty status change when it was not given
            if(lastActiveEvent == null)
                lastActiveEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(currentEvent.getHosDriverId());

            //We add new DriverAcum
            if(driverAcum == null){
                long startingCycleTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, currentEvent.getTimestamp());
                // A new record opens the shift at the current event and the cycle at the rule-set
                // start, and is stored at once so later helpers that persist it have a row to
                // update.
                driverAcum = new DriverAcum(driver.getHosDriverId(), 0, 0, 0, currentEvent.getTimestamp(), startingCycleTimestamp,
                        0, 0, 0, 0, 0, currentEvent.getTimestamp(), 0, currentEvent.getTimestamp(),0, currentEvent.getTimestamp(), 0, 0L, 0, 0, 0, 0, 0, 0, 0, currentEvent.getTimestamp(), 0L, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0L);
                DriverAcumBL.AddDriverAcum(driverAcum);
            } else if(lastActiveEvent == null) {
                // An existing record with no earlier duty status starts over: zero shift and cycle
                // totals, shift and split markers at the current event, and a freshly computed
                // cycle start.
                UpdateDriverAcum(driverAcum, 0, 0, currentEvent.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(driver, currentEvent.getTimestamp()),
                        currentEvent.getTimestamp(), currentEvent.getTimestamp(), currentEvent.getTimestamp());
                DriverAcumBL.UpdateDriverAcum(driverAcum);
            }

            // The time between the last duty status and this event is charged to the last status,
            // since that is the status the driver was in during the period.
            if(lastActiveEvent != null) {
                //Obtain last duty status
                String newDutyStatus = EventBL.GetNewDutyStatus(lastActiveEvent);

                // Hours as a fraction, from epoch seconds. Example: last event at 1000 and current
                // at 6400 give 5400 s, which is 1.5 hours.
                double durationTime = (currentEvent.getTimestamp() - lastActiveEvent.getTimestamp()) / 3600d;
                currentEvent.setDurationTime(durationTime);

                boolean isDrivingAutomatic = EventBL.isEventDrivingAutomatic(lastActiveEvent);

                Event eventAfterLastActive;
                // An automatic driving event marked with client data 1 is not treated as the real
                // status; the status of the event before it is used instead, or OFF when that
                // event is missing or is also such a driving event.
                if (isDrivingAutomatic && lastActiveEvent.getClientData1() == 1) {
                    eventAfterLastActive = EventBL.GetBefore(lastActiveEvent.getHosDriverId(), lastActiveEvent.getTimestamp());

                    if (eventAfterLastActive == null || (EventBL.isEventDrivingAutomatic(eventAfterLastActive) && eventAfterLastActive.getClientData1() == 1)) {
                        // The synthetic OFF event is never stored; it only supplies a duty status
                        // for the switch below.
                        eventAfterLastActive = new Event();
                        eventAfterLastActive.setNewDriverStatus("OFF");
                        eventAfterLastActive.setEventType(1);
                        eventAfterLastActive.setEventCode(1);
                        eventAfterLastActive.setTimestamp(lastActiveEvent.getTimestamp());
                    }

                    newDutyStatus = EventBL.GetNewDutyStatus(eventAfterLastActive);
                }

                // Any status not listed stays -1 and falls to the default case, so nothing is
                // accumulated and the event keeps the zeros set above.
                int dutyStatus = -1;
                switch(newDutyStatus){
                    case "ON": dutyStatus = 0; break;
                    case "YM": dutyStatus = 1; break;
                    case "PS": dutyStatus = 2; break;
                    case "D": dutyStatus = 3; break;
                    case "OFF": dutyStatus = 4; break;
                    case "PU": dutyStatus = 5; break;
                    case "SB": dutyStatus = 6; break;
                }

                switch(dutyStatus) {
                    // On-duty, yard moves and the status coded PS all count as on-duty time but
                    // not as driving.
                    case 0: //ON
                    case 1: //YARD MOVES
                    case 2:
                        //Adding an On-Duty means to add its own duration time minus the current exemption
                        double onDutyHours = Math.abs(durationTime - EventBL.GetAmountExemption(lastActiveEvent, currentEvent, driver));
                        // The event's on-duty total builds on the last event's total, its driving
                        // total is carried over unchanged, and its off totals drop to 0, which
                        // ends any run of consecutive off time.
                        UpdateAcum(currentEvent, lastActiveEvent.getOnAcum() + onDutyHours, lastActiveEvent.getdAcum(), 0, 0, onDutyHours, 0, 0);

                        //Update On-Duty accum only
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + onDutyHours);

                        //Check if cycle has to be adjusted
                        driverAcum = adjustCycle(driverAcum, driver);

                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + onDutyHours);
                        break;
                    case 3: //D

                        //Automatic driving marked with client data 1 adds no driving time
                        boolean isEventDrivingAutomatic = EventBL.isEventDrivingAutomatic(lastActiveEvent);
                        // Such driving periods add nothing here, matching how getOnDutyCycle skips
                        // automatic driving marked as an error.
                        if(isEventDrivingAutomatic && lastActiveEvent.getClientData1() == 1) {
                            //Do nothing
                        } else {
                            // Driving time raises both the on-duty and driving totals on the
                            // event, each built on the last event's values.
                            double drivingHours = Math.abs(durationTime - EventBL.GetAmountExemption(lastActiveEvent, currentEvent, driver));                        UpdateAcum(currentEvent, lastActiveEvent.getOnAcum() + drivingHours, lastActiveEvent.getdAcum() + drivingHours, 0, 0, drivingHours, 0, 0);

                            //update On-Duty and Driving accums
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + drivingHours);
                            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + drivingHours);

                            //Check if cycle has to be adjusted
                            driverAcum = adjustCycle(driverAcum, driver);

                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + drivingHours);
                            // Checks run after the totals are raised, so a limit passed during
                            // this driving period is caught and can be backdated inside it.
                            checkViolations(currentEvent, lastActiveEvent, driverAcum, driver, txViolations);
                        }
                        break;
                    // Off-duty and the status coded PU add nothing to on-duty totals; instead
                    // offAcumUSA grows by the period, carrying the last event's running off total
                    // forward.
                    case 4: //OFF
                    case 5: //PU
                        //Check if cycle has to be adjusted
                        driverAcum = adjustCycle(driverAcum, driver);

                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum());
                        UpdateAcum(currentEvent, lastActiveEvent.getOnAcum(), lastActiveEvent.getdAcum(), 0, durationTime, 0, 0, lastActiveEvent.getOffAcumUSA() + durationTime);

                        // Eight or more consecutive hours off start a new shift. Example: OFF for
                        // 5 hours, then PU for 3 hours, gives an offAcumUSA of 8 and a reset.
                        if(currentEvent.getOffAcumUSA() >= 8){
                            ShiftReset(driverAcum, currentEvent, lastActiveEvent);
                        }
                        break;
                    case 6: //SB
                        //Check if cycle has to be adjusted
                        driverAcum = adjustCycle(driverAcum, driver);

                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum());
                        // Sleeper time is tracked like off-duty time, so a mix of OFF and SB
                        // periods also adds up toward the 8-hour reset.
                        UpdateAcum(currentEvent, lastActiveEvent.getOnAcum(), lastActiveEvent.getdAcum(), 0, durationTime, 0, 0, lastActiveEvent.getOffAcumUSA() + durationTime);

                        if(currentEvent.getOffAcumUSA() >= 8){
                            ShiftReset(driverAcum, currentEvent, lastActiveEvent);
                        } else if(currentEvent.getDurationTime() >= 2) {
                            //Split logic
                            if (driverAcum.getSbSplitTimestamp() == 0) {
                                // The first qualifying period becomes the pending split unless
                                // this event already opened the shift. The timestamp stored is the
                                // end of the sleeper period, since the current event closes it.
                                if (driverAcum.getShiftStartTimestamp() != currentEvent.getTimestamp()) {
                                    driverAcum.setSbSplitTimestamp(currentEvent.getTimestamp());
                                    driverAcum.setSbSplitDuration(currentEvent.getDurationTime());
                                }
                            } else {
                                //Start looking for events that total 8 hours or more
                                if (driverAcum.getSbSplitDuration() + currentEvent.getDurationTime() >= 8) {
                                    if (canMoveDCP(driverAcum)) {
                                        moveDCP(driverAcum, currentEvent);
                                        driverAcum.setSbSplitTimestamp(0);
                                        driverAcum.setSbSplitDuration(0);
                                    }
                                } else {
                                    // With no pair found yet, earlier events between the shift
                                    // start and the pending split are searched for one whose
                                    // period pairs with this one to reach 8 hours.
                                    Event srcEvent = findCloserEventToSplit(driverAcum.getShiftStartTimestamp(), driverAcum.getSbSplitTimestamp(), currentEvent);

                                    if (srcEvent == null) {
                                        //No events found that total 8 or more hours
                                    } else {
                                        if (canMoveDCP(driverAcum)) {
                                            //update sb split
                                            driverAcum.setSbSplitTimestamp(srcEvent.getTimestamp());
                                            driverAcum.setSbSplitDuration(srcEvent.getDurationTime());

                                            moveDCP(driverAcum, srcEvent);
                                            //reset SB variables
                                            driverAcum.setSbSplitTimestamp(0);
                                            driverAcum.setSbSplitDuration(0);
                                        }
                                    }
                                }

                                // Unless the shift start was just moved onto this event, this
                                // sleeper period becomes the new pending split for the next
                                // pairing attempt.
                                if (driverAcum.getShiftStartTimestamp() != currentEvent.getTimestamp()) {
                                    driverAcum.setSbSplitTimestamp(currentEvent.getTimestamp());
                                    driverAcum.setSbSplitDuration(currentEvent.getDurationTime());
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }

                // Checks are also run when the new status is driving, so limits already exceeded
                // at the moment driving starts are reported at this event's time. The per-limit
                // flags stop a second report when both calls fire.
                if(EventBL.GetNewDutyStatus(currentEvent).equals("D")) {
                    checkViolations(currentEvent, lastActiveEvent, driverAcum, driver, txViolations);
                }
            }

            //Always save current event and transfer
            currentEvent.setHosHeaderId(EventBL.AddEvent(currentEvent));
            EventBL.AddEventToTransfer(currentEvent, transferMotive);

            //Generate violations
            txViolations = ViolationBL.RemoveRepeatedViolations(txViolations);
            for (Violation v : txViolations) {
                v.setLocalViolationId(ViolationBL.AddViolation(v));
                ViolationBL.AddViolationToTransfer(v);
            }

            // The record is saved last, so flags set by checkViolations and split changes are
            // persisted; after a caught exception, whatever state was reached is returned unsaved.
            DriverAcumBL.UpdateDriverAcum(driverAcum);
        } catch(Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("EventManagerPassenger.UpdateValuesForNewDutyStatusChange: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }

        return driverAcum;
    }

    /**
     * The cycle start only moves forward. The on-duty cycle total is then always rebuilt from
     * stored events from that start with no end bound, and the record is persisted, replacing
     * whatever total it held before.
     */
    private static DriverAcum adjustCycle(DriverAcum driverAcum, Driver driver) {
        //Check if cycle has to be adjusted
        if(driverAcum != null && driver != null) {
            try {
                long newCycleTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());
                long statusCycleTimestamp = driverAcum.getCycleStartTimestamp();
                if (newCycleTimestamp > statusCycleTimestamp) {
                    statusCycleTimestamp = newCycleTimestamp;
                    driverAcum.setCycleStartTimestamp(statusCycleTimestamp);
                }
                double onCycle = getOnDutyCycle(driver.getHosDriverId(), statusCycleTimestamp, 0);
                driverAcum.setOnCycleAcum(onCycle);
                DriverAcumBL.UpdateDriverAcum(driverAcum);
            } catch (Exception ex) {
                ApolloLogger.getInstance().e(TAG, "Exception", ex);
            }
        }

        return driverAcum;
    }

    /**
     * A shift start may be moved only while the driving total is at most 10 hours and the on-duty
     * total at most 15; both bounds are inclusive.
     */
    private static boolean canMoveDCP(DriverAcum driverAcum){
        boolean canMove = driverAcum.getDrvShiftAcum() <= 10 && driverAcum.getOnShiftAcum() <= 15;
        return canMove;
    }

    /** Moves cycle start when it has to be adjusted **/
    public static void checkAdjustCycle(DriverAcum driverAcum, Driver driver){

        //Check if cycle has to be adjusted
        if(driverAcum != null && driver != null) {
            try {
                long newCycleTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());
                long statusCycleTimestamp = driverAcum.getCycleStartTimestamp();
                if (newCycleTimestamp > statusCycleTimestamp) {
                    double onCycle = getOnDutyCycle(driver.getHosDriverId(), newCycleTimestamp, 0);
                    driverAcum.setOnCycleAcum(onCycle);
                    driverAcum.setCycleStartTimestamp(newCycleTimestamp);
                    DriverAcumBL.UpdateDriverAcum(driverAcum);
                }
            } catch (Exception ex) {
                ApolloLogger.getInstance().e(TAG, "Exception", ex);
            }
        }
    }

    /**
     * Runs three independent checks, for driving in the shift, on-duty in the shift and on-duty in
     * the cycle. Each applies only when the rule set yields a positive code and hour limit and the
     * matching flag is still 0, so each limit is reported at most once until UpdateDriverAcum
     * clears the flags.
     */
    private static void checkViolations(Event currentEvent, Event lastActiveEvent, DriverAcum eldriverStatus, Driver driver, List<Violation> txViolations) {
        if(currentEvent != null && lastActiveEvent != null && eldriverStatus != null && driver!= null && txViolations != null) {
            try {

                String oldStatus = EventBL.GetNewDutyStatus(lastActiveEvent);
                String newStatus = EventBL.GetNewDutyStatus(currentEvent);
                Violation violation = null;

                int drivingShiftViolationCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
                int drivingShiftVioHours = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, false);
                // The limit is exceeded only when the total is strictly greater than the allowed
                // hours; reaching it exactly is not a violation.
                if (drivingShiftViolationCode > 0 && drivingShiftVioHours > 0 && eldriverStatus.getVioDrvShift() == 0) {
                    if (eldriverStatus.getDrvShiftAcum() > drivingShiftVioHours) {
                        // When the period just ended was driving, the violation time is backdated
                        // by the excess hours. Example: limit 10, total 11.5, current time T gives
                        // T - 5400.
                        if (oldStatus.equals("D")) {
                            // Backdate the violation to the moment the limit was exceeded
                            long timestampVio =
                                    (long) (currentEvent.getTimestamp() - (eldriverStatus.getDrvShiftAcum() - drivingShiftVioHours) * 3600);
                            // Only when the violation time falls within the last driving period
                            if (timestampVio > lastActiveEvent.getTimestamp()
                                    && timestampVio <= currentEvent.getTimestamp()) {
                                // The violation spans from the start of the last driving period to
                                // the moment the limit was passed.
                                violation =
                                        new Violation(currentEvent.getHosDriverId(),
                                                lastActiveEvent.getTimestamp(),
                                                timestampVio,
                                                drivingShiftViolationCode,
                                                String.valueOf(drivingShiftVioHours) + "-Hours Shift Driving Limit");
                                ApolloLogger.getInstance().d(TAG, "In checkViolations 6 Triggered violation: " + String.valueOf(drivingShiftVioHours) + "-Hours Shift Driving Limit" + new Gson().toJson(violation));
                            }
                        } else if (newStatus.equals("D")) { // Triggered In on-duty driving

                            // The limit was already passed before driving began, so the violation
                            // starts and ends at this event's time.
                            violation =
                                    new Violation(currentEvent.getHosDriverId(),
                                            currentEvent.getTimestamp(),
                                            currentEvent.getTimestamp(),
                                            drivingShiftViolationCode,
                                            String.valueOf(drivingShiftVioHours) + "-Hours Shift Driving Limit");

                            ApolloLogger.getInstance().d(TAG, "In checkViolations 6 Triggered violation: " + String.valueOf(drivingShiftVioHours) + "-Hours Shift Driving Limit" + new Gson().toJson(violation));

                        }

                        // Setting the flag on the shared record marks the limit as reported, so
                        // later periods in the same shift do not add it again.
                        if (violation != null) {
                            eldriverStatus.setVioDrvShift(1);
                            txViolations.add(violation);
                        }
                    }
                }

                //ON-DUTY shift violation.
                boolean addPCAmount = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), currentEvent.getAdverseConditions());
                // The allowed on-duty hours depend on whether adverse conditions apply under this
                // rule set for this event, and on the driver's short-haul setting.
                int drivingOnDutyShiftVioHours = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, addPCAmount, driver.getShortHaulEnabled() == 1);
                int onDutyShiftViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
                if (onDutyShiftViolationCode > 0 && drivingOnDutyShiftVioHours > 0 && eldriverStatus.getVioOnShift() == 0) {
                    if (eldriverStatus.getOnShiftAcum() > drivingOnDutyShiftVioHours) {
                        // Cleared so a violation built by the driving check is not added a second
                        // time under this limit.
                        violation = null;
                        if (oldStatus.equals("D")) {
                            // Backdate the violation to the moment the limit was exceeded
                            long timestampVio =
                                    (long) (currentEvent.getTimestamp() - (eldriverStatus.getOnShiftAcum() - drivingOnDutyShiftVioHours) * 3600);
                            // Only when the violation time falls within the last driving period
                            if (timestampVio > lastActiveEvent.getTimestamp()
                                    && timestampVio <= currentEvent.getTimestamp()) {
                                violation =
                                        new Violation(currentEvent.getHosDriverId(),
                                                lastActiveEvent.getTimestamp(),
                                                timestampVio,
                                                onDutyShiftViolationCode,
                                                String.valueOf(drivingOnDutyShiftVioHours) + "-Hours Shift OnDuty Limit");

                                ApolloLogger.getInstance().d(TAG, "In checkViolations 7 Triggered violation: " + String.valueOf(drivingOnDutyShiftVioHours) + "-Hours Shift OnDuty Limit" + new Gson().toJson(violation));
                            }
                        } else if (newStatus.equals("D")) { // Triggered In on-duty driving
                            violation =
                                    new Violation(currentEvent.getHosDriverId(),
                                            currentEvent.getTimestamp(),
                                            currentEvent.getTimestamp(),
                                            onDutyShiftViolationCode,
                                            String.valueOf(drivingOnDutyShiftVioHours) + "-Hours Shift OnDuty Limit");

                            ApolloLogger.getInstance().d(TAG, "In checkViolations 8 Triggered violation: " + String.valueOf(drivingOnDutyShiftVioHours) + "-Hours Shift OnDuty Limit" + new Gson().toJson(violation));

                        }

                        if (violation != null) {
                            eldriverStatus.setVioOnShift(1);
                            txViolations.add(violation);
                        }
                    }
                }

                //ON-DUTY cycle violation
                int drivingOnDutyCycleVioHours = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
                int onDutyCycleViolationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
                if (onDutyCycleViolationCode > 0 && drivingOnDutyCycleVioHours > 0 && eldriverStatus.getVioOnCycle() == 0) {
                    if (eldriverStatus.getOnCycleAcum() > drivingOnDutyCycleVioHours) {
                        violation = null;
                        if (oldStatus.equals("D")) {
                            // Backdate the violation to the moment the limit was exceeded
                            long timestampVio =
                                    (long) (currentEvent.getTimestamp() - (eldriverStatus.getOnCycleAcum() - drivingOnDutyCycleVioHours) * 3600);
                            // Only when the violation time falls within the last driving period
                            if (timestampVio > lastActiveEvent.getTimestamp()
                                    && timestampVio <= currentEvent.getTimestamp()) {
                                violation =
                                        new Violation(currentEvent.getHosDriverId(),
                                                lastActiveEvent.getTimestamp(),
                                                timestampVio,
                                                onDutyCycleViolationCode,
                                                String.valueOf(drivingOnDutyCycleVioHours) + " Hours On-Duty Limit");

                                ApolloLogger.getInstance().d(TAG, "In checkViolations 9 Triggered violation: " + String.valueOf(drivingOnDutyCycleVioHours) + "-Hours On-Duty Limit" + new Gson().toJson(violation));

                            }
                        } else if (newStatus.equals("D")) { // Triggered In on-duty driving
                            violation =
                                    new Violation(currentEvent.getHosDriverId(),
                                            currentEvent.getTimestamp(),
                                            currentEvent.getTimestamp(),
                                            onDutyCycleViolationCode,
                                            String.valueOf(drivingOnDutyCycleVioHours) + " Hours On-Duty Limit");

                            ApolloLogger.getInstance().d(TAG, "In checkViolations 10 Triggered violation: " + String.valueOf(drivingOnDutyCycleVioHours) + "-Hours On-Duty Limit"  + new Gson().toJson(violation));

                        }

                        if (violation != null) {
                            eldriverStatus.setVioOnCycle(1);
                            txViolations.add(violation);
                        }
                    }
                }
            } catch(Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("EventManagerPassenger.CheckViolations: ", ex.getMessage());
                ApolloLogger.getInstance().e(TAG, "Exception", ex);
            }
        }
    }

    /**
     * Each event's duration time holds the length of the status before it, so for an SB event, the
     * event visited just before it in the reversed list carries that sleeper period's length. The
     * method returns that following event, whose timestamp ends the sleeper period, once that
     * length plus the current period reaches 8 hours; otherwise it returns null.
     */
    private static Event findCloserEventToSplit(long startDriverShiftTimestamp, long sbSplitTimestamp, Event currentEvent){
        Event lastEvent = null;
        List<Event> events = EventBL.GetEventsByTimestamps(currentEvent.getHosDriverId(), startDriverShiftTimestamp, sbSplitTimestamp);
        // Reversed so the search starts from the events nearest the pending split and returns the
        // closest match first.
        Collections.reverse(events);
        for(Event event : events){
            if("SB".equals(event.getNewDriverStatus()) && lastEvent != null
                    && lastEvent.getDurationTime() + currentEvent.getDurationTime() >= 8) {
                return lastEvent;
            }
            lastEvent = event;
        }

        return null;
    }

    /**
     * Adds up the time spent in ON, D, YM and PS statuses inside the cycle. Each event closes the
     * status of the event before it, and the span between them is counted when that earlier status
     * is on-duty. A cycle end of 0 means no end limit; a start of 0 or less, or a start not before
     * the end, returns 0.
     */
    public static double getOnDutyCycle(int driverId, long cycleStartTimestamp, long cycleEndTimestamp) {
        double onduty = 0.0D;
        /*
         * CALCULATION OF THE ON DUTY ACUMULATED CYCLE BASES ON EVENTS
         * From Start to End of the Cycle
         * FOR Every ON, DRIVING, YM, PS event
         *    onDutyAmount = eventEndTimestamp - eventStartTimestamp (NOTE: first and last event is
         *                   calculated diferently)
         * END FOR
         **/
        if (cycleStartTimestamp > 0)
        {
            boolean useCycleEndTimestamp = cycleEndTimestamp != 0; // consult only until the end date when it is passed as parameter

            if (!useCycleEndTimestamp || cycleStartTimestamp < cycleEndTimestamp)
            {
                Event firstStatusEvent = null;
                try
                {
                    List<Event> ldutyevents = EventBL.GetEventsByTimestamps(driverId,
                            cycleStartTimestamp,
                            cycleEndTimestamp);
                    for (Event event : ldutyevents)
                    {
                        // Events exactly at the cycle start close no counted span but still become
                        // the preceding status for the next event.
                        if (event.getTimestamp() > cycleStartTimestamp)
                        {
                            if ( firstStatusEvent == null)
                            {
                                // Only for the first counted event is the preceding status fetched
                                // from the store, since it may lie before the cycle start; later
                                // events use the previous list entry.
                                firstStatusEvent = EventBL.GetBefore(driverId, event.getTimestamp());
                            }

                            if ( firstStatusEvent == null) // No event before, take it as OFF
                            {
                                firstStatusEvent = new Event();
                                firstStatusEvent.setNewDriverStatus("OFF");
                            }
                            String evtStatus = EventBL.GetNewDutyStatus(firstStatusEvent);
                            if ( ("ON".equals(evtStatus)  || "D".equals(evtStatus) || "YM".equals(evtStatus) || "PS".equals(evtStatus))
                                    && !EventBL.isAutomaticDrivingEventMarkedAsError(firstStatusEvent) ) // Automatic driving marked as error is not counted
                            {
                                if ( firstStatusEvent.getTimestamp() >= cycleStartTimestamp) // status started inside the cycle
                                {
                                    // A status that began inside the cycle counts in full up to
                                    // the next event.
                                    onduty = onduty + (event.getTimestamp() - firstStatusEvent.getTimestamp()) / 3600.0D;
                                } else if (firstStatusEvent.getTimestamp() < cycleStartTimestamp)
                                {
                                    // A status that began before the cycle counts only from the
                                    // cycle start. Example: an ON status began at 400, the cycle
                                    // starts at 1000 and the next event is at 4600, giving (4600 -
                                    // 1000) / 3600 = 1 hour.
                                    onduty = onduty + (event.getTimestamp()  - cycleStartTimestamp)/ 3600.0D;  // status started before the cycle, count from cycle start
                                }
                            }
                        }
                        // The status running after this event is measured when the next event
                        // arrives; the last one in the list stays open and adds nothing.
                        firstStatusEvent = event;
                    }

                }
                catch (Exception ex)
                {
                    ApolloLogger.getInstance().e(TAG, "Exception", ex);
                }
            }
        }

        return onduty;
    }

    /**
     * Takes away the event's own on-duty and driving totals so the shift totals only cover time
     * after the new shift start.
     */
    private static void moveDCP(DriverAcum driverAcum, Event event){
        //Move the shift start to the given event, discounting its accumulated hours
        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - event.getOnAcum());
        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - event.getdAcum());
        driverAcum.setShiftStartTimestamp(event.getTimestamp());
    }
}
