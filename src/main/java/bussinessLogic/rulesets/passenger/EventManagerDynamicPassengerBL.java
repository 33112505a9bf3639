package bussinessLogic.rulesets.passenger;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.TransferBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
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

/* USA Passenger Dynamic Algorithm to recalculate the Duty Status values for the events */
public class EventManagerDynamicPassengerBL{

    private static final String TAG = "EventManagerDynamicPassengerBL";

    /* This method will find the first DUTY STATUS CHANGE event that there is after the start timestamp of a cycle
    @param driver: is the driver
    @param eventList: is the list of events
    @param startTimestampCycle: is the starting timestamp of the cycle
    @return: is the first timestamp of a first shift of a cycle */
    private static long findFirstShiftLaterThanCycleReset(Driver driver, List<Event> eventList,
                                                          long startTimestampCycle) {
        if (eventList != null) {
            List<Violation> violationList = new ArrayList<>();
            List<Event> eventListProcess = new ArrayList<>();
            DriverAcum driverAcum = new DriverAcum();
            long lastReset = 0;
            for (int i = 0; i < eventList.size(); i++) {
                Event lastEvent = null;
                if (i > 0)
                    lastEvent = eventList.get(i - 1);
                if (lastEvent == null) {
                    // The placeholder is OFF at timestamp 0, so the first real event sees a gap of
                    // many hours and always gets a shift reset.
                    lastEvent = new Event();
                    lastEvent.setNewDriverStatus("OFF");
                    lastEvent.setHosHeaderId(0);
                    lastEvent.setTimestamp(0);
                }
                // Fields of the fetched events are overwritten here. The caller fetches the list
                // again before the main pass.
                updateValuesForNewDutyStatusChange(eventList.get(i), lastEvent, driver, driverAcum, eventListProcess, violationList);
                // Reset types come from replaying the events with the throwaway accumulators
                // above. The result is the last event of the first run of consecutive resets at or
                // after the cycle start, returned at the first non-reset event after that run. If
                // no reset is found, or the list ends inside such a run, the cycle start is
                // returned.
                if (eventList.get(i).getResetType() > 0 && eventList.get(i).getTimestamp() >= startTimestampCycle)
                    lastReset = eventList.get(i).getTimestamp();
                else
                    if (lastReset != 0)
                        return lastReset;
            }
        }
        // A null list also falls back to the cycle start.
        return startTimestampCycle;
    }

    /* This method will update all information of a Duty Status Change event
    @param currentEvent: is the current event to update
    @param lastEvent: is the last event
    @param driver: is the driver
    @param driverAcum: are the configuration for the algorithm
    @param eventListProcess: are the events already proccessed by the algorithm
    @param violationList: is the list of violations */
    private static void updateValuesForNewDutyStatusChange(Event currentEvent, Event lastEvent, Driver driver,
                                                           DriverAcum driverAcum,
                                                           List<Event> eventListProcess, List<Violation> violationList){
        try{
            // All computed fields are zeroed first so values from an earlier pass never survive. A
            // previous status that matches no case leaves the event at zero.
            currentEvent.setResetType(0);
            currentEvent.setOnAcum(0);
            currentEvent.setdAcum(0);
            currentEvent.setOnDuty(0);
            currentEvent.setOffAcum(0);
            currentEvent.setOnDuty24H(0);
            currentEvent.setOffDuty(0);
            currentEvent.setOffDuty24H(0);
            currentEvent.setDriving(0);
            currentEvent.setDriving24H(0);
            currentEvent.setOffAcumUSA(0);

            if (lastEvent != null){
                // Timestamps are in seconds, so the gap is turned into hours: events 7200 s apart
                // give a duration of 2.0. Every accumulator and limit below is in hours.
                double duration = ((double)(currentEvent.getTimestamp() - lastEvent.getTimestamp()) / 3600.0); //in hours
                // Calculate the duration time
                currentEvent.setDurationTime(duration);
                String lastStatus = EventBL.GetNewDutyStatus(lastEvent);

                switch (lastStatus){
                    case("ON"):
                    case("YM"):
                    case("PS"):
                        // The exemption returned for the pair is taken off the gap, and the
                        // absolute value keeps the result from going negative.
                        double dCP = Math.abs(duration - EventBL.GetAmountExemption(lastEvent, currentEvent, driver));
                        UpdateAcum(currentEvent, dCP + lastEvent.getOnAcum(), lastEvent.getdAcum(), 0, 0, dCP,
                                0, 0);
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + dCP);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + dCP);
                        break;

                    case("D"):
                        // Automatic driving with clientData1 equal to 1 adds nothing: the event
                        // keeps the zeroed totals and no violation is checked here.
                        if (!EventBL.isEventDrivingAutomatic(lastEvent) || lastEvent.getClientData1() != 1) {
                            double dAcum = Math.abs(duration - EventBL.GetAmountExemption(lastEvent, currentEvent, driver));
                            UpdateAcum(currentEvent, dAcum + lastEvent.getOnAcum(), dAcum + lastEvent.getdAcum(), 0,
                                    0, dAcum, 0, 0);
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + dAcum);
                            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + dAcum);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + dAcum);

                            // Check violations
                            checkViolations(currentEvent, lastEvent, driverAcum, driver, violationList);
                        }
                        break;

                    case("SB"):
                        //DCP Algorithms
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum());
                        // SB and OFF/PU carry on-duty and driving totals forward unchanged and add
                        // the gap to offAcumUSA. The ON/YM/PS and D cases pass 0 for it, so
                        // offAcumUSA only sums consecutive rest. For example, SB 5h followed by
                        // OFF 4h gives 9 and starts a new shift.
                        UpdateAcum(currentEvent, lastEvent.getOnAcum(), lastEvent.getdAcum(), 0, duration, 0, 0,
                                lastEvent.getOffAcumUSA() + duration);

                            /* Verify that if driver takes a 8h break in a specific SB, then is going to start
                                a new shift (driver can continue working)*/
                        if (currentEvent.getOffAcumUSA() >= 8) {
                            //Start a new shift
                            ShiftReset(driverAcum, currentEvent, lastEvent);
                        }else{
                            // Only a sleeper period of at least 2 hours takes part in the
                            // split-sleeper pairing.
                            if(currentEvent.getDurationTime() >= 2){
                                // Check the new DCP algorithm 8h / 2h to enable driving after second SB
                                if (driverAcum.getSbSplitTimestamp() == 0) {
                                    // Check if the start timestamp is equal as a SB start to do not create
                                    // infinity loop
                                    if (driverAcum.getShiftStartTimestamp() != currentEvent.getTimestamp()) {
                                        // The first qualifying SB is remembered as the first half
                                        // of a split. This is skipped when the shift already
                                        // starts at this event, because pairing a period with the
                                        // one that opened the shift would repeat the move on every
                                        // later SB.
                                        driverAcum.setSbSplitTimestamp(currentEvent.getTimestamp());
                                        driverAcum.setSbSplitDuration(currentEvent.getDurationTime());
                                    }
                                }else {
                                    // The two halves together reach 8 hours, for example 3h then
                                    // 5h. The shift start then moves to the current event, but
                                    // only if canMoveDCP allows it.
                                    if (driverAcum.getSbSplitDuration() + currentEvent.getDurationTime() >= 8) {
                                        if(canMoveDCP(driverAcum)) {
                                            moveDCP(driverAcum, currentEvent);
                                            // Reset values to start again
                                            driverAcum.setSbSplitTimestamp(0);
                                            driverAcum.setSbSplitDuration(0);
                                        }
                                    } else {
                                        // Split in 2 periods
                                        Event closerEvent =
                                                findCloserEventToSplit(driverAcum.getShiftStartTimestamp(),
                                                        driverAcum.getSbSplitTimestamp(), currentEvent,
                                                        eventListProcess);
                                        // Move the start of the shift to the event found for the split
                                        if (closerEvent != null && canMoveDCP(driverAcum)) {
                                            driverAcum.setSbSplitTimestamp(closerEvent.getTimestamp());
                                            driverAcum.setSbSplitDuration(closerEvent.getDurationTime());

                                            moveDCP(driverAcum, closerEvent);
                                            // Reset values to start again
                                            driverAcum.setSbSplitTimestamp(0);
                                            driverAcum.setSbSplitDuration(0);
                                        }
                                    }
                                    // Check if the start timestamp is equal as a SB start to do not create
                                    // infinity loop
                                    if (driverAcum.getShiftStartTimestamp() != currentEvent.getTimestamp()) {
                                        // Whether or not the start moved, this SB becomes the
                                        // pending first half for the next pairing, unless the
                                        // shift now starts here.
                                        driverAcum.setSbSplitTimestamp(currentEvent.getTimestamp());
                                        driverAcum.setSbSplitDuration(currentEvent.getDurationTime());
                                    }
                                }
                            }
                        }
                        break;

                    case("OFF"):
                    case("PU"):
                            /* Verify that if driver takes a 8h break in a specific OFF, then is going to start
                               a new shift (driver can continue working)*/
                        UpdateAcum(currentEvent, lastEvent.getOnAcum(), lastEvent.getdAcum(), 0, duration, 0, 0,
                                lastEvent.getOffAcumUSA() + duration);

                        if (currentEvent.getOffAcumUSA() >= 8) {
                            //Start a new shift
                            ShiftReset(driverAcum, currentEvent, lastEvent);
                        }
                        break;
                }
                // Check if events is D to check violations
                if (EventBL.GetNewDutyStatus(currentEvent).equals("D")) {
                    checkViolations(currentEvent, lastEvent, driverAcum, driver, violationList);
                }
            }
        }catch (Exception e){
            // Errors are logged and swallowed, so an event may be left with only part of its
            // values updated.
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /* This method will check if there are one violation at the moment to trigger it
    @param current: is the current event to check
    @param lastEvent: is the last event to check
    @param driverAcum: are the configuration for the algorithms
    @param driver: is the driver who make the violations
    @param listViolation: is the list of violations to update if it is necessary */
    private static void checkViolations(Event current, Event lastEvent, DriverAcum driverAcum,
                                        Driver driver, List<Violation> listViolation) {
        if (current != null && lastEvent != null && driverAcum != null &&
                driver != null && listViolation != null){
            try{
                String status = EventBL.GetNewDutyStatus(lastEvent);
                String currentStatus = EventBL.GetNewDutyStatus(current);

                //Getting data from the system
                int ruleSetId = driver.getRuleSet();
                //Getting data from the current event
                boolean isAdverseConditionEnabled = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(),
                        current.getAdverseConditions());
                boolean isShortHaulEnabled = current.getIsShortHaulEnabled();

                int violationDrvShift = EventManagerUtil.getDrivingShiftViolationCode(ruleSetId);
                int driverShiftNumber = EventManagerUtil.getDrivingShiftHoursAmount(ruleSetId,
                        0, false);
                Violation vT;
                long timestamp;

                // Check Diving Shift Violation Driving
                if(violationDrvShift > 0 && driverShiftNumber > 0 && driverAcum.getVioDrvShift() == 0){
                    // Verify hours driving too much
                    if(driverAcum.getDrvShiftAcum() > driverShiftNumber) {
                        vT = null;
                        // Check if it is necessary create a new violation
                        // 1) It is D event
                        if(status.equals("D")) {
                            // Get the timestamp that driver reached the Driving Shift limit
                            double diff = driverAcum.getDrvShiftAcum() - driverShiftNumber;
                            // Back-date to the moment the limit was crossed: 10.5 h driven against
                            // a 10 h limit gives diff 0.5, which is 1800 s before the current
                            // timestamp. A violation is created only if that moment falls after
                            // the previous event.
                            timestamp = (long) (current.getTimestamp() - (diff * 3600.0));
                            if (timestamp > lastEvent.getTimestamp() && timestamp <= current.getTimestamp()) {
                                // Create violation
                                vT = new Violation(current.getHosDriverId(), lastEvent.getTimestamp(),
                                        timestamp, violationDrvShift, String.valueOf(driverShiftNumber) +
                                        "-Hours Shift Driving Limit");
                                ApolloLogger.getInstance().d(TAG, "In checkViolations 1 Triggered violation: " + driverShiftNumber +
                                        "-Hours Shift Driving Limit" + new Gson().toJson(vT));
                            }
                                // 2) The new record is D event
                        } else if(currentStatus.equals("D")){
                            // Create event
                            vT = new Violation(current.getHosDriverId(), current.getTimestamp(),
                                    current.getTimestamp(), violationDrvShift, String.valueOf(driverShiftNumber) +
                                    "-Hours Shift Driving Limit");
                            ApolloLogger.getInstance().d(TAG, "In checkViolations 2 Triggered violation: " + driverShiftNumber +
                                    "-Hours Shift Driving Limit" + new Gson().toJson(vT));
                        }else{
                            vT = null;
                        }
                        if (vT != null){
                            // The flag stops a second violation of the same kind until
                            // UpdateDriverAcum clears it on the next shift reset.
                            driverAcum.setVioDrvShift(1);
                            listViolation.add(vT);
                        }
                    }
                }

                // Check Driving Shift Violation OnDuty
                int OnDtyHrsLim = EventManagerUtil.getOnDutyShiftHoursAmount(ruleSetId,
                        0, isAdverseConditionEnabled, isShortHaulEnabled);
                int OnDtyVioId = EventManagerUtil.getOnDutyShiftViolationCode(ruleSetId);

                    if(OnDtyVioId > 0 && OnDtyHrsLim > 0 && driverAcum.getVioOnShift() == 0){
                        // Verify hours driving too much
                        if(driverAcum.getOnShiftAcum() > OnDtyHrsLim) {
                            vT = null;
                            // Check if it is necessary create a new violation
                            // 1) It is D event
                            if(status.equals("D")) {
                                // Get the timestamp that driver reached the OnDuty Shift limit
                                double diff = driverAcum.getOnShiftAcum() - OnDtyHrsLim;
                                timestamp = (long) (current.getTimestamp() - (diff * 3600.0));
                                if (timestamp > lastEvent.getTimestamp() && timestamp <= current.getTimestamp()) {
                                    vT = new Violation(current.getHosDriverId(), lastEvent.getTimestamp(),
                                            timestamp, OnDtyVioId, String.valueOf(OnDtyHrsLim) +
                                            "-Hours Shift OnDuty Limit");
                                    ApolloLogger.getInstance().d(TAG, "In checkViolations 3 Triggered violation: " + OnDtyHrsLim +
                                            "-Hours Shift OnDuty Limit" + new Gson().toJson(vT));
                                }
                                    // 2) The new record is D event
                            } else if(currentStatus.equals("D")){
                                // Create event
                                vT = new Violation(current.getHosDriverId(), current.getTimestamp(),
                                        current.getTimestamp(), OnDtyVioId, String.valueOf(OnDtyHrsLim) +
                                        "-Hours Shift OnDuty Limit");
                                ApolloLogger.getInstance().d(TAG, "In checkViolations 4 Triggered violation: " + OnDtyHrsLim +
                                        "-Hours Shift OnDuty Limit" + new Gson().toJson(vT));
                            }else{
                                vT = null;
                            }
                            if (vT != null){
                                driverAcum.setVioOnShift(1);
                                listViolation.add(vT);
                            }
                        }
                    }

                // Check On-Duty Cycle Violation
                int cycleDriverNumber = EventManagerUtil.getOnDutyCycleHoursAmount(ruleSetId, 0);
                int violationOnCycle = EventManagerUtil.getOnDutyCycleViolationCode(ruleSetId);
                // The cycle flag is also cleared by every shift reset, so a cycle violation can be
                // raised again in each new shift while the cycle total stays over the limit.
                if(violationOnCycle > 0 && cycleDriverNumber > 0 && driverAcum.getVioOnCycle() == 0){
                    // Verify hours driving too much
                    if(driverAcum.getOnCycleAcum() > cycleDriverNumber) {
                        vT = null;
                        // Check if it is necessary create a new violation
                        // 1) It is D event
                        if(status.equals("D")) {
                            // Get the timestamp that driver reached the On-Duty Cycle limit
                            double diff = driverAcum.getOnCycleAcum() - cycleDriverNumber;
                            timestamp = (long) (current.getTimestamp() - (diff * 3600.0));
                            if (timestamp > lastEvent.getTimestamp() && timestamp <= current.getTimestamp()) {
                                // Create violation
                                vT = new Violation(current.getHosDriverId(), lastEvent.getTimestamp(),
                                        timestamp, violationOnCycle, String.valueOf(cycleDriverNumber) +
                                        " Hours On-Duty Limit");
                                ApolloLogger.getInstance().d(TAG, "In checkViolations 5 Triggered violation: " + cycleDriverNumber +
                                        "-Hours On-Duty Limit" + new Gson().toJson(vT));
                            }
                                // 2) The new record is D event
                        } else if(currentStatus.equals("D")){
                            // Create event
                            vT = new Violation(current.getHosDriverId(), current.getTimestamp(),
                                    current.getTimestamp(), violationOnCycle, String.valueOf(cycleDriverNumber) +
                                    " Hours On-Duty Limit");
                            ApolloLogger.getInstance().d(TAG, "In checkViolations 6 Triggered violation: " + cycleDriverNumber +
                                    "-Hours On-Duty Limit" + new Gson().toJson(vT));
                        }else{
                            vT = null;
                        }
                        if (vT != null){
                            driverAcum.setVioOnCycle(1);
                            listViolation.add(vT);
                        }
                    }
                }
            }catch (Exception e){
                Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicPassengerBL.CheckViolations: ", e.getMessage());
                ApolloLogger.getInstance().e(TAG, "Exception", e);
            }
        }
    }

    /* This method will say if the driver can make a dcp move or not
    @param driverAcum: are the configuration for the dcp
    @return: true if it is a valid dcp move to do */
    private static boolean canMoveDCP(DriverAcum driverAcum){
        // A shift start may move only while driving is at most 10 hours and on-duty at most 15
        // hours in the current shift.
        return (driverAcum.getDrvShiftAcum() <= 10 && driverAcum.getOnShiftAcum() <= 15);
    }

    /* This method will search backward, between the start and end timestamp, for a SB event whose following
    event, together with the current event, reaches 8 hours of duration
    @param startTimestamp: is the start of period to split
    @param endTimestamp: is the end of period to splt
    @param current: is the current event to split and take the duration value
    @param eventList: is the list of events to search if can find an event between those timestamps to split
    @return: is the event that follows the SB event found, or null */
    private static Event findCloserEventToSplit(long startTimestamp, long endTimestamp,
                                                Event current, List<Event> eventList){

        // Revert the list of events to find backward
        List<Event> newList = new ArrayList<>(eventList);
        // The walk goes from newest to oldest, so `last` is always the event just after `e` in
        // time. Its duration is the length of the period that `e` started. The returned event is
        // the one that ends the matching SB, not the SB itself.
        Collections.reverse(newList);
        Event last = null;
        for(Event e : newList){
            // Events outside the window still become `last`, so an SB at the window edge is
            // measured by its real successor.
            if (e.getTimestamp() >= startTimestamp && e.getTimestamp() <= endTimestamp){
                // Check that the total duration is 8 hours
                if("SB".equals(e.getNewDriverStatus())){
                    if (last != null && (last.getDurationTime() + current.getDurationTime()) >= 8)
                        return last;
                    else
                        last = e;
                }else
                    last = e;
            }else
                last = e;
        }
        return null;
    }

    /* This method will subtract the accumulated values of the event from the driver acums and start the shift
    at the timestamp of the event
    @param driverAcum: are the driver acums
    @param currentEvent: is the event used to move the start of the shift */
    private static void moveDCP(DriverAcum driverAcum, Event currentEvent){
        // The event's onAcum and dAcum are taken off the shift totals, for example an
        // onShiftAcum of 12 minus an event onAcum of 5 leaves 7. The shift then counts from this
        // event's timestamp.
        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - currentEvent.getOnAcum());
        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - currentEvent.getdAcum());

        driverAcum.setShiftStartTimestamp(currentEvent.getTimestamp());
    }

    /* This method will update an event information
    @param o: is the event to update
    @param onAcum, dAcum: are the values for the algorithm
    @param resetType: is the value according if there is a reset into the values
    @param off_duty: is the value to update the off duty
    @param on_duty, on_duty_24h: are the values to update the on duty values
    @param offAcumUSA: is the value to update the offAcumUSA */
    private static void UpdateAcum(Event o, double onAcum, double dAcum, int resetType, double off_duty, double on_duty,
                                          double on_duty_24h, double offAcumUSA) {
        try{
            o.setOnAcum(onAcum);
            o.setdAcum(dAcum);
            o.setResetType(resetType);
            o.setOffDuty(off_duty);
            o.setOnDuty(on_duty);
            o.setOnDuty24H(on_duty_24h);
            // Old data without SB
            o.setOffAcum(off_duty);
            // New value with SB
            o.setOffAcumUSA(offAcumUSA);
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicPassengerBL.UpdateAcum: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /* This method will update all information to check violations for the new shift
    @param driverAcum: are the algorithms configurations
    @param onShiftAcum, onCycleAcum: are the accumulates values
    @param shiftStartTimestamp, cycleStartTimestamp, sbSplitTimestamp, offSplitTimestamp, lastBreakTimestamp: are the
           timestamps to use in the new algorithm */
    private static void UpdateDriverAcum(DriverAcum driverAcum, double onShiftAcum, double onCycleAcum, long shiftStartTimestamp,
                                         long cycleStartTimestamp, long sbSplitTimestamp, long offSplitTimestamp, long lastBreakTimestamp){
        try{
            // Shift driving always restarts at 0, and the pending split duration and all three
            // violation flags are cleared as well.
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
            driverAcum.setOffSplitTimestamp(offSplitTimestamp);
            driverAcum.setVioBreak(0);
            driverAcum.setLastBreakTimestamp(lastBreakTimestamp);
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicPassengerBL.UpdateDriverAcum: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /* This method will make a Shift Reset according to one SB/OFF event > 8 hours
    @param driverAcum: are the algorithm configurations
    @param currentEvent: is the current event
    @param lastEvent: is the last event */
    private static void ShiftReset(DriverAcum driverAcum, Event currentEvent, Event lastEvent){
        // Clearing the flag on the previous event leaves resetType 1 only on the latest event of a
        // run of rests that each reach 8 hours.
        if (lastEvent.getResetType() == 1)
            lastEvent.setResetType(0);
        // Reset driver acum
        UpdateDriverAcum(driverAcum, 0, driverAcum.getOnCycleAcum(),
                currentEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(),
                currentEvent.getTimestamp(), currentEvent.getTimestamp(),
                currentEvent.getTimestamp());
        //Update values to event
        currentEvent.setResetType(1);
        currentEvent.setOnAcum(0);
        currentEvent.setdAcum(0);
    }

    /* This method will recalculate the duty status values of the events of the current cycle of the driver,
    update the driver acums, the dashboard and the violations
    @param driver: is the driver */
    public static void UpdateValuesForDutyStatusChange(Driver driver) {
        try {
            // Get Driver Acumulated
            DriverAcum da = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            if (da != null) {
                //get days to restart
                double daysCycle = EventManagerUtil.getDaysCycle(driver.getRuleSet());
                //get the timestamp of the days of the cycle before now
                long test = (long) ((System.currentTimeMillis() / 1000) - daysCycle * 86400.0);
                //Get the timestamp to start processing period of a specific cycle on a specific time
                long timeStamp = EventManagerUtil.GetStartingCycleTimestamp(driver, test);
                //Get the first shift than is after a cycle reset
                List<Event> eventList = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), timeStamp, 0);
                long startTimestamp = findFirstShiftLaterThanCycleReset(driver, eventList, timeStamp);
                //Get on duty cycle
                double onDutyCycle = getOnDutyCycle(driver.getHosDriverId(), timeStamp, startTimestamp);
                // Get the list of events to start dynamic algorithm
                eventList = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), startTimestamp, 0);
                //Remove events that are (Driving - Disable Automatic)
                EventBL.RemoveDrivingAutomaticsDisableEvents(eventList);

                if (eventList != null && !eventList.isEmpty()){
                    // Reset values to start this algorithm and dynamic cycle keep values for
                    da = new DriverAcum(driver.getHosDriverId(), 0, 0, onDutyCycle, startTimestamp,
                            startTimestamp, 0, 0, 0, 0, 0, startTimestamp, 0, startTimestamp,
                            0, startTimestamp, 0, startTimestamp, 0, 0, 0, 0, 0, 0,
                            0, startTimestamp, startTimestamp, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0L);
                    Event currentEvent;
                    Event lastEvent = null;
                    Dashboard dashboard = null;
                    double timestamp;
                    List<Violation> listViolation = new ArrayList<>();
                    // List of events to update after process all information
                    List<Event> listEventsProcessed = new ArrayList<>();
                    for (int i = 0; i < eventList.size(); i++) {
                        // Get the current event
                        currentEvent = (Event) eventList.get(i).clone();
                        // Verify if it is not the first iteration / time
                        if(i!=0 && !listEventsProcessed.isEmpty()) {
                            //Get the last event from processed events
                            //this is to have the last processed event so we can keep the last processed values
                            lastEvent = listEventsProcessed.get(listEventsProcessed.size() - 1);
                        }
                        // Only the first event uses the stored event before it as a base. If there
                        // is none, an OFF placeholder at 0 makes the first event a shift reset.
                        if(lastEvent == null){
                            // Find the event before an event
                            lastEvent = EventBL.GetBefore(driver.getHosDriverId(), currentEvent.getTimestamp());
                            if (lastEvent == null) {
                                lastEvent = new Event();
                                lastEvent.setNewDriverStatus("OFF");
                                lastEvent.setHosHeaderId(0);
                                lastEvent.setTimestamp(0);
                            }
                        }

                        updateValuesForNewDutyStatusChange(currentEvent, lastEvent, driver, da, listEventsProcessed,
                                listViolation);
                        // Keep the last event in the list of events
                        if(listEventsProcessed.size() > 0)
                            //this way we ensure that the last processed event is updated,
                            //otherwise as next event processed, when we get the last processed event,
                            //we would get the same one unprocessed, and that would cause and infinite loop
                            listEventsProcessed.set((listEventsProcessed.size() - 1), lastEvent);
                        listEventsProcessed.add(currentEvent);
                    }

                    int index = 0;
                    for (Event e: listEventsProcessed) {
                        // Entries are paired by position, which relies on the processed list
                        // keeping the size and order of eventList. Only events whose values
                        // changed are saved and queued for transfer.
                        if (!e.isEqual(eventList.get(index))) {
                            // Update event
                            EventBL.UpdateEvent(e);
                            //Add the created event to transfer table
                            EventBL.AddEventToTransfer(e, Core.TransferMotive.ADD_EVENT.ordinal());
                        }
                        index++;
                    }

                    // Update driver acum
                    DriverAcumBL.UpdateDriverAcum(da);

                    // The list has one entry per event, so it is never empty here.
                    Event lastUpdatedEvent = listEventsProcessed.get(listEventsProcessed.size() - 1);
                    if (lastUpdatedEvent != null) {
                        // Update change status schedule according to the DCP conditions
                        ScheduleBL.UpdateChangeStatusSchedule(lastUpdatedEvent, driver, EventManagerUtil.
                                isAdverseConditionEnabledUsingRuleSet(lastUpdatedEvent.getHosRuleSetId(),
                                        lastUpdatedEvent.getAdverseConditions()));
                        String newStatus = EventBL.GetNewDutyStatus(lastUpdatedEvent);
                        dashboard = new Dashboard(da.getHosDriverId(), da.getOnShiftAcum(),
                                da.getDrvShiftAcum(), da.getOnCycleAcum(), da.getLastBreakTimestamp(),
                                newStatus, lastUpdatedEvent.getTimestamp(), lastUpdatedEvent.getLocation(),
                                driver);
                        if (newStatus.equals("D")) {
                            // Get break hour
                            int breakHours = EventManagerUtil.GetShiftBreakHoursAmount(driver.getRuleSet());
                            // The next break is due breakHours after the last break, for example 8
                            // hours adds 28800 s. It is set only while driving.
                            timestamp = da.getLastBreakTimestamp() + (breakHours * 3600.0);
                            dashboard.setNext30Break((long) timestamp);
                        }
                    }

                    // Update dashboard of default process dynamic US algorithm in transfer
                    if(dashboard != null)
                        DriverAcumBL.AddDriverAcumDashboardToTransfer(da, dashboard);
                    else
                        DriverAcumBL.AddDriverAcumToTransfer(da);


                    // Remove Violations from the first shift if there are any
                    if(ViolationBL.DeleteViolationsAfterEventTimestamp(driver.getHosDriverId(), startTimestamp) > 0) {
                        JSONObject jsonDeleteViolations = new JSONObject();
                        jsonDeleteViolations.put("timestamp", startTimestamp);
                        Transfer deleteViolationDay = new Transfer();
                        deleteViolationDay.setData(jsonDeleteViolations.toString());
                        deleteViolationDay.setHosDriverId(driver.getHosDriverId());
                        deleteViolationDay.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());
                        TransferBL.AddTransferToTransfer(deleteViolationDay);
                    }

                    // Add list of violations
                    listViolation = ViolationBL.RemoveRepeatedViolations(listViolation);
                    //ValidateViolation
                    for(Violation v : listViolation){
                        v.setHosRuleSetId(driver.getRuleSet());
                        if(EventBL.ValidateViolation(v, eventList)) {
                            //add the violation and set it in the model object
                            v.setLocalViolationId(ViolationBL.AddViolation(v));
                            //add the Violation to Transfer table
                            ViolationBL.AddViolationToTransferByDynamicAlgorithm(v);
                        }
                    }
                }
            }
            return;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicPassengerBL.UpdateValuesForDutyStatusChange: ",
                    e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /* This method will get the on duty cycle of the driver using the events between the timestamps
    @param driverId: is the driver id to find events
    @param startTimestamp, endTimestamp: are the timestamps to get events
    @return: the on duty cycle according to driverId, startTimestamp and endTimestamp */
    private static double getOnDutyCycle(int driverId, long startTimestamp, long endTimestamp){
        double onduty = 0;
        // With no window or an empty window the on-duty total is 0.
        if (startTimestamp > 0 && startTimestamp < endTimestamp) {
            try {
                List<Event> eventList = EventBL.GetEventsByTimestamps(driverId, startTimestamp, endTimestamp);
                Event last = new Event();
                last.setNewDriverStatus("OFF");
                long lastTimestamp = 0;
                for (Event e : eventList) {
                    int index = eventList.indexOf(e);
                    if (index > 0)
                        last = eventList.get(index - 1);
                    String status = EventBL.GetNewDutyStatus(last);
                    // Each interval is counted under the status of the event that opened it: ON at
                    // 1000 followed by any event at 4600 adds 1 hour. Time after the last event in
                    // the window is not counted.
                    if (("ON".equals(status) || "D".equals(status) || "YM".equals(status) || "PS".equals(status))
                            && !EventBL.isAutomaticDrivingEventMarkedAsError(last)) {
                        onduty += lastTimestamp == 0 ? (double) (e.getTimestamp() - startTimestamp) / 3600.0 : (double) (e.getTimestamp() - lastTimestamp) / 3600.0;
                    }
                    lastTimestamp = e.getTimestamp();
                }
            }catch (Exception e){
                ApolloLogger.getInstance().e(TAG, "Exception", e);
            }
        }
        return onduty;
    }
}
