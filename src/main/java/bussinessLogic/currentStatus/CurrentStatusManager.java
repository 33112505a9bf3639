/*
 * Works out the live hours-of-service figures shown in the driver status widget, and the text for
 * the next possible violation or reset. UpdateRemainingTimes is the entry point. It reads the
 * active driver from MySingleton, the driver's last active duty-status event, the stored
 * DriverAcum totals and an exemption offset in hours. It then picks the ruleset limits and asks a
 * ViolationManager for the next violation. GetDrivingShift, GetOnDutyShift, GetOnDutyCycle or
 * GetHoursSinceBreak extend the stored totals by the time elapsed since that event. The results go
 * into the shared widget status object, and a broadcast refreshes the floating view when it is
 * running.
 */
package bussinessLogic.currentStatus;

import android.content.Intent;

import apollo.hos.R;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.adverseConditions.AdverseConditionFactory;
import bussinessLogic.adverseConditions.AdverseConditionsManager;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.rulesets.canada.EventManagerCanada;
import bussinessLogic.rulesets.mexico.EventManagerMexico;
import bussinessLogic.rulesets.oilfieldCanada.EventManagerOilfieldCanada;
import bussinessLogic.split.SplitManagerBL;
import bussinessLogic.violations.ViolationFactory;
import bussinessLogic.violations.ViolationManager;

import com.google.gson.Gson;

import ecm.connection.ConnectionManager;
import ecm.data.ECMDataManager;

import java.util.List;
import java.util.Locale;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;

import services.ApolloLogger;
import services.FloatingSmallViewService;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * CurrentStatusManager class, this class contains all the logic needed for calculate the widget data (violation)
 */
public class CurrentStatusManager {

    /**
     * Log tag for every ApolloLogger call here, and the prefix of the error report sent from
     * UpdateRemainingTimes.
     */
    private final static String TAG = "CurrentStatusManager";

    /**
     * Calculate the current driving shift
     *
     * @param driverAcumTemp  The driver acum check for the offset
     * @param event           The event used for the calculation
     * @param ruleSetId       The ruleSet from the driver active
     * @param driver          The driver to check
     * @param exemptionOffset The exempted hours subtracted from the current period
     * @return The current driving shift
     */
    public static double GetDrivingShift(DriverAcum driverAcumTemp, Event event, int ruleSetId, Driver driver, double exemptionOffset) {
        // The exemption check reads the singleton's active driver, not the driver argument, so an
        // active driver with exemption 1 or more zeroes the result whichever driver is passed.
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        boolean isException = activeDriver.getExemption() >= 1;
        if (isException) {
            return 0;
        }
        // Without stored totals or a last event there is nothing to extend, so the shift reads as
        // zero.
        if (driverAcumTemp == null || event == null) {
            return 0;
        }
        // The duty-status code drives every branch below; the codes compared are "D", "SB", "OFF",
        // "PU" and "ON-WT".
        String lastDutyStatus = EventBL.GetNewDutyStatus(event);
        // Epoch seconds, the same unit as event timestamps, so differences divide by 3600 to give
        // hours.
        long currentTime = System.currentTimeMillis() / 1000;
        double currentAmount;
        double driving = driverAcumTemp.getDrvShiftAcum();
        // These four statuses count as rest for the driving shift; any other non-driving status,
        // such as ON, leaves the stored driving total unchanged.
        boolean offDuty = "SB".equals(lastDutyStatus) || "OFF".equals(lastDutyStatus)
                || "PU".equals(lastDutyStatus) || "ON-WT".equals(lastDutyStatus);

        // Hours in the current status, minus exempted hours. Example: event 9000 s ago and
        // exemptionOffset 0.5 gives 9000/3600 = 2.5, minus 0.5, so 2.0 hours.
        currentAmount = (currentTime - event.getTimestamp()) / 3600.0 - exemptionOffset;

        // An automatic driving event with clientData1 equal to 1 returns the stored driving total
        // with no elapsed time added.
        if (EventBL.isEventDrivingAutomatic(event) && event.getClientData1() == 1) {
            return driving;
        }

        // Under the Ontario exemption, for either the driver or the event, the stored total is
        // also returned unchanged.
        if (Utils.IsDriverUnderExemptionOntarioEnabled(driver) || Utils.IsEventUnderExemptionOntarioEnabled(event)) {
            return driving;
        }

        // Driving adds elapsed hours to the stored total. Example: drvShiftAcum 6.0 plus
        // currentAmount 2.0 gives 8.0.
        if (lastDutyStatus.equals("D")) {
            driving += currentAmount;
        } else if (offDuty) {
            // Off-duty hours already built up before this event, by the ruleset's own counting,
            // plus the current period give the whole rest stretch so far.
            double offTimeAmount = EventManagerUtil.getOffDutyDuration(ruleSetId, event);

            offTimeAmount += currentAmount;

            //region Reset

            boolean isReset = false;

            // Oilfield Canada reset order: waiting time never resets. The current period alone
            // reaching the reset hours resets. Otherwise, if the combined stretch reaches them,
            // the rest is recounted from the previous event without waiting time, and stays
            // unreset when no previous event exists.
            if (Utils.isOilfieldCanada(ruleSetId)) {
                if (lastDutyStatus.equals("ON-WT")) {
                    isReset = false;
                } else if (currentAmount >= EventManagerUtil.getShiftResetHours(ruleSetId)) {
                    isReset = true;
                } else if (offTimeAmount >= EventManagerUtil.getShiftResetHours(ruleSetId)) {
                    // The previous event is looked up by driver id and the current event's
                    // timestamp; only its recount decides the reset here.
                    Event bEvent = EventBL.GetBefore(driver.getHosDriverId(), event.getTimestamp());

                    if (bEvent != null) {
                        isReset = EventManagerOilfieldCanada.countOffAcumWithoutWaitingTime(bEvent, currentAmount, driver) >= EventManagerUtil.getShiftResetHours(ruleSetId);
                    }
                }
            } else if (offTimeAmount >= EventManagerUtil.getShiftResetHours(ruleSetId)) {
                isReset = true;
            }

            // A reset returns zero before any split logic runs, so a split can never lower a shift
            // that has already reset.
            if (isReset) {
                return 0;
            }

            //endregion

            boolean isAlaskaException = Utils.isAlaska(ruleSetId) || Utils.isCalifornia(ruleSetId);

            // US-style rulesets, including Alaska and California, apply the sleeper-berth split
            // rules below.
            if (Utils.isUSA(ruleSetId) || Utils.isFlorida(ruleSetId) || isAlaskaException || Utils.isAsphalt(ruleSetId) || Utils.isOversized(ruleSetId) || Utils.isMichigan(ruleSetId)) {
                //region Split
                if (lastDutyStatus.equals("SB") &&
                        currentAmount >= 7.0 &&
                        driverAcumTemp.getOffSplit() == 1) {

                    // Loads this driver's events from shift start up to now to look for the break
                    // that pairs with a sleeper period of 7 or more hours when offSplit is 1.
                    List<Event> events = EventBL.GetEventsByTimestamps(
                            event.getHosDriverId(), driverAcumTemp.getShiftStartTimestamp(), currentTime);

                    if (events.size() > 0) {
                        Event offDutyEvent = SplitManagerBL.checkOffTimeEventForSplit(
                                driverAcumTemp.getShiftStartTimestamp(), currentAmount, events);

                        // The pairing event must differ from both the current event and the
                        // shift-start event. Its driving accumulation (dAcum) is then subtracted,
                        // so driving logged before that earlier break stops counting.
                        if (offDutyEvent != null &&
                                offDutyEvent.getTimestamp() != event.getTimestamp() &&
                                offDutyEvent.getTimestamp() != driverAcumTemp.getShiftStartTimestamp()) {
                            driving -= offDutyEvent.getdAcum();
                        }
                    }
                } else if (offTimeAmount >= 2.0) {
                    Event eventStart = EventBL.GetEvent(event.getHosDriverId(), driverAcumTemp.getShiftStartTimestamp());
                    long startTime;

                    //The SB split occurred in the previous shift, so restoring any excess SB hours.
                    if (eventStart != null) {
                        // The shift-start event's off hours move the window start back. Example:
                        // start 36000 with offAcumUSA 1.5 gives 36000 - 5400 = 30600.
                        startTime = driverAcumTemp.getShiftStartTimestamp() -
                                (long) (eventStart.getOffAcumUSA() * 3600.0);
                    } else {
                        //Starting by the current shift
                        startTime = driverAcumTemp.getShiftStartTimestamp();
                    }

                    // The window ends where the current off stretch began. Example: timestamp
                    // 50000 with offAcumUSA 1.0 gives 46400.
                    long endTime = event.getTimestamp() - (long) (event.getOffAcumUSA() * 3600.0);

                    List<Event> events = EventBL.GetEventsByTimestamps(
                            event.getHosDriverId(), startTime, endTime);

                    // The split check here receives only the elapsed hours of the current event,
                    // not the combined off stretch.
                    Event qevent = SplitManagerBL.checkSBEventForSplit(currentAmount, events);

                    // Driving is reduced only when the current event is preceded by less than 2
                    // off hours and the pairing period lies after the shift start.
                    if (qevent != null && (event.getOffAcumUSA() < 2 && qevent.getTimestamp() > driverAcumTemp.getShiftStartTimestamp())) {
                        //Reduce the excess of SB in this case
                        driving -= qevent.getdAcum();
                    }
                }
                //endregion
            } else if (Utils.isCanada(ruleSetId)) {
                //region Canada Split
                //Check if it is a team driver in a canada trip
                boolean isTeamDrvDuringCad = EventManagerCanada.IsTeamDriver(event);
                // Canada split: a team driver needs 4 or more sleeper hours and a solo driver
                // needs 2 or more. The limit is 8 hours, or 10 for a solo driver in the
                // CANADA_SOUTH jurisdiction. Example: stored split 6.0 plus current 2.5 is 8.5,
                // which zeroes driving at limit 8 but not at 10.
                double sbLimit = 8.0;

                //Determine if is a split and check the split limits
                if (lastDutyStatus.equals("SB") &&
                        ((currentAmount >= 4.0 && isTeamDrvDuringCad) ||
                                (currentAmount >= 2.0 && !isTeamDrvDuringCad))) {
                    if (currentAmount >= 2.0 &&
                            !isTeamDrvDuringCad && event.getJurisdictionCode() == Core.JurisdictionCoordinates.CANADA_SOUTH.getCode()) {
                        sbLimit = 10.0;
                    }

                    if (driverAcumTemp.getSbSplitDuration() + currentAmount >= sbLimit) {
                        driving = 0;
                    }
                }
                //endregion
            }

        }
        // For an off-duty status under rulesets matched by neither branch, the stored driving
        // total comes back unchanged.
        return driving;
    }

    /**
     * Calculate the current onDuty shift
     *
     * @param driverAcumTemp  The driver acum check for the offset
     * @param event           The event used for the calculation
     * @param ruleSetId       The ruleSet from the driver active
     * @param driver          The driver to check
     * @param exemptionOffset The exempted hours subtracted from the current period
     * @return The current onDuty shift
     */
    public static double GetOnDutyShift(DriverAcum driverAcumTemp, Event event, int ruleSetId, Driver driver, double exemptionOffset) {
        // As in GetDrivingShift, the exemption is read from the singleton's active driver, not the
        // driver argument.
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        boolean isException = activeDriver.getExemption() >= 1;
        if (isException) {
            return 0;
        }
        if (driverAcumTemp == null || event == null) {
            return 0;
        }
        String lastDutyStatus = EventBL.GetNewDutyStatus(event);
        long currentTime = System.currentTimeMillis() / 1000;
        // Unlike the driving calculation, the exemption offset is not taken here; it is subtracted
        // only where elapsed time is actually added.
        double currentAmount = (currentTime - event.getTimestamp()) / 3600.0;
        double onAmount = driverAcumTemp.getOnShiftAcum();

        // An automatic driving event with clientData1 equal to 1 returns the stored on-duty total
        // unchanged.
        if (EventBL.isEventDrivingAutomatic(event) && event.getClientData1() == 1) {
            return onAmount;
        }

        // The reset check runs for every ruleset before the ruleset branches, with the same rules
        // as the driving shift, so a reached reset always yields zero.
        if (lastDutyStatus.equals("OFF") || lastDutyStatus.equals("PU") ||
                lastDutyStatus.equals("SB") || lastDutyStatus.equals("ON-WT")) {
            double offTimeAmount = EventManagerUtil.getOffDutyDuration(ruleSetId, event);

            offTimeAmount += currentAmount;

            //region Reset

            boolean isReset = false;

            if (Utils.isOilfieldCanada(ruleSetId)) {
                if (lastDutyStatus.equals("ON-WT")) {
                    isReset = false;
                } else if (currentAmount >= EventManagerUtil.getShiftResetHours(ruleSetId)) {
                    isReset = true;
                } else if (offTimeAmount >= EventManagerUtil.getShiftResetHours(ruleSetId)) {
                    Event bEvent = EventBL.GetBefore(driver.getHosDriverId(), event.getTimestamp());

                    if (bEvent != null) {
                        isReset = EventManagerOilfieldCanada.countOffAcumWithoutWaitingTime(bEvent, currentAmount, driver) >= EventManagerUtil.getShiftResetHours(ruleSetId);
                    }
                }
            } else if (offTimeAmount >= EventManagerUtil.getShiftResetHours(ruleSetId)) {
                isReset = true;
            }

            if (isReset) {
                return 0;
            }

            //endregion
        }
        // isAlaskaException also covers California and only selects the US branch; isAlaska alone
        // controls the Alaska-specific subtractions below.
        boolean isAlaskaException = Utils.isAlaska(ruleSetId) || Utils.isCalifornia(ruleSetId);
        boolean isAlaska = Utils.isAlaska(ruleSetId);

        if (Utils.isUSA(ruleSetId) || Utils.isFlorida(ruleSetId) || isAlaskaException || Utils.isAsphalt(ruleSetId) || Utils.isOversized(ruleSetId) || Utils.isMichigan(ruleSetId)) {
            boolean addCurrentAmount = false;
            boolean isOffDuty = lastDutyStatus.equals("OFF")
                    || lastDutyStatus.equals("PU") || lastDutyStatus.equals("ON-WT")
                    || lastDutyStatus.equals("SB");
            // Long sleeper berth periods and personal conveyance do not add on duty time
            boolean addWithoutSplit = !((lastDutyStatus.equals("SB") && currentAmount >= 7.0)
                    || lastDutyStatus.equals("PU"));

            double offTimeAmount = 0;

            //region Split
            if (lastDutyStatus.equals("SB") &&
                    currentAmount >= 7.0 &&
                    driverAcumTemp.getOffSplit() == 1) {

                // Same pairing search as for driving, but the pairing event's on-duty accumulation
                // is subtracted instead.
                List<Event> events = EventBL.GetEventsByTimestamps(
                        event.getHosDriverId(), driverAcumTemp.getShiftStartTimestamp(), currentTime);

                if (events.size() > 0) {
                    Event offDutyEvent = SplitManagerBL.checkOffTimeEventForSplit(
                            driverAcumTemp.getShiftStartTimestamp(), currentAmount, events);

                    if (offDutyEvent != null &&
                            offDutyEvent.getTimestamp() != event.getTimestamp() &&
                            offDutyEvent.getTimestamp() != driverAcumTemp.getShiftStartTimestamp()) {
                        onAmount -= offDutyEvent.getOnAcum();
                    }
                }

                // This branch needs sleeper with 7 or more hours, so addWithoutSplit is false here
                // and elapsed time is never added.
                addCurrentAmount = addWithoutSplit;
            } else if (isOffDuty) {
                // The combined off stretch, not the current period alone, decides the 2-hour
                // threshold and feeds the split check.
                offTimeAmount = EventManagerUtil.getOffDutyDuration(ruleSetId, event) + currentAmount;

                if (offTimeAmount >= 2.0) {
                    Event eventStart = EventBL.GetEvent(event.getHosDriverId(), driverAcumTemp.getShiftStartTimestamp());
                    long startTime;

                    //The SB split occurred in the previous shift, so restoring any excess SB hours.
                    if (eventStart != null) {
                        startTime = driverAcumTemp.getShiftStartTimestamp() -
                                (long) (eventStart.getOffAcumUSA() * 3600.0);
                    } else {
                        //Starting by the current shift
                        startTime = driverAcumTemp.getShiftStartTimestamp();
                    }

                    long endTime = event.getTimestamp() - (long) (event.getOffAcumUSA() * 3600.0);

                    List<Event> events = EventBL.GetEventsByTimestamps(
                            event.getHosDriverId(), startTime, endTime);

                    Event qevent = SplitManagerBL.checkSBEventForSplit(offTimeAmount, events);

                    // When a pairing period is found and the current event has more than 2 prior
                    // off hours, nothing is subtracted and elapsed time is not added.
                    if (qevent != null) {
                        if (event.getOffAcumUSA() < 2) {
                            double accumToSubtract;
                            if (qevent.getTimestamp() > driverAcumTemp.getShiftStartTimestamp()) {
                                //If the break shift is the same that will be ended, This is a normal subtraction of on duty time.

                                accumToSubtract = qevent.getOnAcum();

                                // Example, not Alaska, pairing period after shift start: onAcum
                                // 5.0 plus offAcumUSA 1.5 subtracts 6.5 hours.
                                if (!isAlaska) {
                                    accumToSubtract += event.getOffAcumUSA();
                                }
                            } else if (!isAlaska) {
                                //The break belongs to a previous shift, so only the current off duty accumulation is removed.
                                accumToSubtract = event.getOffAcumUSA();
                            } else {
                                //Do nothing for the Alaska rule.
                                accumToSubtract = 0;
                            }
                            onAmount -= accumToSubtract;
                        }
                    } else {
                        // Without a pairing period the default applies, so plain off-duty time
                        // still adds to the on-duty shift.
                        addCurrentAmount = addWithoutSplit;
                    }
                } else {
                    addCurrentAmount = addWithoutSplit;
                }
            } else {
                // Non-off statuses such as D or ON always add elapsed time here.
                addCurrentAmount = addWithoutSplit;
            }
            //endregion

            if (Utils.isAlaska(driver.getRuleSet()) && isOffDuty) {
                addCurrentAmount = false;
            }

            if (addCurrentAmount) {
                // Example: onAmount 4.0, currentAmount 3.0 and exemptionOffset 0.5 give 6.5.
                onAmount += currentAmount - exemptionOffset;
            }

        } else if (Utils.isCanada(ruleSetId)) {
            // In Canada only PS, D, ON and YM add elapsed time; sleeper time can instead zero the
            // shift through the split limit.
            boolean isDriving = false;

            //region Canada Split
            //Check if it is a team driver in a canada trip
            boolean isTeamDrvDuringCad = EventManagerCanada.IsTeamDriver(event);
            double sbLimit = 8.0;

            //Determine if is a split and check the split limits
            if (lastDutyStatus.equals("SB") &&
                    ((currentAmount >= 4.0 && (isTeamDrvDuringCad) ||
                            (currentAmount >= 2.0 && !isTeamDrvDuringCad)))) {
                if (currentAmount >= 2.0 &&
                        !isTeamDrvDuringCad && event.getJurisdictionCode() == Core.JurisdictionCoordinates.CANADA_SOUTH.getCode()) {
                    sbLimit = 10.0;
                }

                if (driverAcumTemp.getSbSplitDuration() + currentAmount >= sbLimit) {
                    onAmount = 0;
                }
            }
            //endregion

            if (lastDutyStatus.equals("PS") ||
                    lastDutyStatus.equals("D") ||
                    lastDutyStatus.equals("ON") || lastDutyStatus.equals("YM")) {
                isDriving = true;
            }

            if (isDriving) {
                onAmount = onAmount + currentAmount - exemptionOffset;
            }
        } else if (Utils.isOilfield(ruleSetId)) {
            // Example for oilfield: OFF for 1.5 hours adds 1.5. Once the period reaches 2.0 hours,
            // none of it is added and the stored total is returned.
            boolean isDriving = false;
            // Every status except sleeper berth, personal conveyance, waiting time and off duty of 2 hours or more counts
            if (!lastDutyStatus.equals("SB") &&
                    !(lastDutyStatus.equals("OFF") && currentAmount >= 2.0) &&
                    !"PU".equals(lastDutyStatus) && !"ON-WT".equals(lastDutyStatus)) {
                isDriving = true;
            }

            if (isDriving) {
                onAmount = onAmount + currentAmount - exemptionOffset;
            }
        } else {
            // Any other ruleset adds elapsed time only for D, ON and YM.
            boolean isDriving = false;
            if (lastDutyStatus.equals("D") ||
                    lastDutyStatus.equals("ON") || lastDutyStatus.equals("YM")) {
                isDriving = true;
            }

            if (isDriving) {
                onAmount = onAmount + currentAmount - exemptionOffset;
            }
        }

        return onAmount;

    }

    /**
     * Calculate the current onDuty cycle
     *
     * @param driverAcumTemp  The driver acum check for the offset
     * @param event           The event used for the calculation
     * @param ruleSetId       The ruleSet from the driver active
     * @param driver          The driver to check
     * @param exemptionOffset The exempted hours subtracted from the current period
     * @return The current onDuty cycle
     */
    public static double GetOnDutyCycle(DriverAcum driverAcumTemp, Event event, int ruleSetId, Driver driver, double exemptionOffset) {
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        boolean isException = activeDriver.getExemption() >= 1;
        if (isException) {
            return 0;
        }
        // needToReset and resetReason only feed the log line; they never change the returned
        // total.
        boolean needToReset = false;
        double total = 0;
        String resetReason = "";
        if (driverAcumTemp != null && event != null) {
            long currentTime = System.currentTimeMillis() / 1000;
            String dutyStatus = EventBL.GetNewDutyStatus(event);
            total = driverAcumTemp.getOnCycleAcum();

            // A stored cycle total of zero or less is flagged for logging but kept as the starting
            // value.
            if (total <= 0) {
                needToReset = true;
                resetReason = "driverAcum.getOnCycleAcum returned 0";
            }

            // For an automatic driving event the stored cycle total is returned, after logging if
            // it was flagged.
            if (EventBL.isEventDrivingAutomatic(event) && event.getClientData1() == 1) {

                if (needToReset) {
                    ApolloLogger.getInstance().e(TAG, "OnDutyCycle Graph will reset (" +
                            "driverId: " + (driver != null ? driver.getHosDriverId() : 0) +
                            ", lastEventTime: " + event.getTimestamp() +
                            ", ruleSet: " + ruleSetId + ", reason: " + resetReason + ")");
                }
                return total;
            }

            double currentAmount = (currentTime - event.getTimestamp()) / 3600.0 - exemptionOffset;

            // Only D, ON and YM add to the cycle; every other status adds nothing and can only
            // reset it.
            if (dutyStatus.equals("D") || dutyStatus.equals("ON") ||
                    dutyStatus.equals("YM")) {
                total += currentAmount;
            } else {
                // A reset-hours value of zero or less turns the cycle reset off. Example:
                // resetHours 34, prior off 20 and current 15 give 35, so the cycle drops to 0.
                int resetHours = EventManagerUtil.getCycleResetHours(ruleSetId, driverAcumTemp);

                double offTimeAmount = EventManagerUtil.getOffDutyDuration(ruleSetId, event) + currentAmount;

                if (resetHours > 0 && offTimeAmount >= resetHours) {
                    resetReason = "Off time exceeded cycle reset hours: " + resetHours;
                    total = 0;
                    needToReset = true;
                }
            }
        }

        // The log fires only for an exact zero that was flagged. A negative stored total with no
        // reset stays negative and is not logged, and null inputs give 0 without logging.
        if (total == 0 && !(total > 0) && needToReset) {
            ApolloLogger.getInstance().e(TAG, "OnDutyCycle Graph will reset (" +
                    "driverId: " + (driver != null ? driver.getHosDriverId() : 0) +
                    ", lastEventTime: " + (event != null ? event.getTimestamp() : 0) +
                    ", ruleSet: " + ruleSetId + ", reason: " + resetReason + ")");
        }

        return total;
    }

    /**
     * Get the current hours since break
     *
     * @param driver          The driver to check
     * @param driverAcumTemp  The driver acum to check
     * @param event           The event to check
     * @param exemptionOffset The exempted hours subtracted from the current period
     * @return The hours since break
     */
    public static double GetHoursSinceBreak(Driver driver, DriverAcum driverAcumTemp, Event event, double exemptionOffset) {
        // As in the other calculators, an exempt active driver shows no time since break.
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        boolean isException = activeDriver.getExemption() >= 1;
        if (isException) {
            return 0;
        }
        double total = 0;
        if (driverAcumTemp != null && event != null) {
            String dutyStatus = EventBL.GetNewDutyStatus(event);
            // The driver argument must be non-null whenever the totals and event are present;
            // driving hours are summed from the events after the last break timestamp.
            List<Event> eventList = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), driverAcumTemp.getLastBreakTimestamp(), 0);
            total = EventManagerMexico.getDrivingHoursSince(eventList, driverAcumTemp.getLastBreakTimestamp(), driver.getHosDriverId());

            long currentTime = System.currentTimeMillis() / 1000;

            // Ongoing driving adds elapsed hours, minus exempted hours, to the summed total.
            if (dutyStatus.equals("D")) {
                total += ((currentTime - event.getTimestamp()) / 3600.0 - exemptionOffset);
            } else if ("OFF".equals(dutyStatus) || "SB".equals(dutyStatus) || "PU".equals(dutyStatus)) {
                // Look for a valid break within the last 5.5 hours
                long totalSeconds = EventManagerMexico.getLast30BreakAccumulated(driverAcumTemp.getLastBreakTimestamp(), currentTime - 19800, event, driver.getHosDriverId(), currentTime);
                if (totalSeconds > 0) {
                    // A valid break was taken, nothing is counted since it
                    total = 0;
                }
            }
        }

        return total;
    }


    /**
     * Update the remaining times shown in the widget status
     */
    public static void UpdateRemainingTimes() {
        // Any exception is reported and logged; widget fields already set before the failure keep
        // their new values.
        try {
            ApolloLogger.getInstance().d(TAG, "Inside UpdateRemainingTimes");
            // While the main activity is shown, nothing is updated, not even the connection flags
            // below.
            if (MySingleton.getInstance().getWidgetStatus().isPrincipalActivityShow()) {
                return;
            }

            long currentTime = System.currentTimeMillis() / 1000;
            Driver driver = MySingleton.getInstance().getActiveDriver();
            // The ECM and Bluetooth flags are refreshed even when there is no active driver.
            MySingleton.getInstance().getWidgetStatus().setActiveECM(ECMDataManager.getInstance().isECMConnected());
            MySingleton.getInstance().getWidgetStatus().setActiveBluetooth(ConnectionManager.getInstance().isDeviceConnected());

            if (driver == null) {
                return;
            }

            String strViolation = "";
            Event lastDuty = EventBL.GetLastActiveDutyStatusChangeWithDriver(driver.getHosDriverId());

            // Get driver accum object
            DriverAcum driverAcumTemp = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());


            int ruleSet = driver.getRuleSet();
            // A synthetic OFF event stamped now, with header id 0, marks the end of the interval
            // for the exemption calculation; it is only passed to GetAmountExemption here.
            Event fakeEventToCalculateDailyReset = new Event();
            fakeEventToCalculateDailyReset.setTimestamp(System.currentTimeMillis()/1000);
            fakeEventToCalculateDailyReset.setHosHeaderId(0);
            fakeEventToCalculateDailyReset.setNewDriverStatus("OFF");
            // The calculators treat exemptionOffset as hours and subtract it from elapsed time.
            double exemptionOffset = EventBL.GetAmountExemption(lastDuty, fakeEventToCalculateDailyReset, driver);

            // The shift limits below apply adverse conditions only when the ruleset allows it,
            // while the daily limits further down pass the driver's adverse flag without this
            // check.
            boolean useADV = EventManagerUtil.useAdverseCondition(driver.getRuleSet());
            int onDutyCycleHoursAmount = EventManagerUtil.getOnDutyCycleHoursAmount(ruleSet, driver.getJurisdictionCode());
            int onDutyShiftHoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(ruleSet, driver.getJurisdictionCode(), (useADV && driver.getAdverseConditions() >= 1), driver.getShortHaulEnabled() == 1);
            int drivingShiftHoursAmount = EventManagerUtil.getDrivingShiftHoursAmount(ruleSet, driver.getJurisdictionCode(), (useADV && driver.getAdverseConditions() >= 1));


            // The debug line serializes the event and totals with Gson, or prints "Null" when
            // either is missing.
            ApolloLogger.getInstance().d(TAG, "Inside UpdateRemainingTimes lastDuty: " + ((lastDuty != null) ? (new Gson().toJson(lastDuty)) : "Null") + " driverAcumTemp: " + ((driverAcumTemp == null) ? "Null" : (new Gson().toJson(driverAcumTemp))) +
                    " ruleSetId: " + ruleSet + " onDutyCycleHoursAmount: " + onDutyCycleHoursAmount + " onDutyShiftHoursAmount: " + onDutyShiftHoursAmount + " drivingShiftHoursAmount: " + drivingShiftHoursAmount);

            // Without both stored totals and a last event, the widget amounts and texts keep their
            // previous values.
            if (driverAcumTemp != null && lastDuty != null) {
                String lastDutyStatus = EventBL.GetNewDutyStatus(lastDuty);

                int onDutyDailyHoursAmount;
                int drivingDailyHoursAmount;
                int deferralDay = driverAcumTemp.getDeferralDay();
                drivingDailyHoursAmount = EventManagerUtil.getDrivingDailyHoursAmount(ruleSet, driver.getJurisdictionCode(), deferralDay, (driver.getAdverseConditions() >= 1));
                onDutyDailyHoursAmount = EventManagerUtil.getOnDutyDailyHoursAmount(ruleSet, driver.getJurisdictionCode(), (driver.getAdverseConditions() >= 1));


                // Only NORMAL_COND changes anything: the shift and daily limits are recomputed
                // without adverse conditions, and the cycle limit is left as is. ENABLE, DISABLE
                // or an empty result keep the limits chosen above.
                String strViolationCode = checkAdverseConditionStatus(ruleSet, driver.getJurisdictionCode(), lastDutyStatus, lastDuty, driverAcumTemp, driver);

                if (strViolationCode.equals("NORMAL_COND")) {
                    drivingShiftHoursAmount = EventManagerUtil.getDrivingShiftHoursAmount(ruleSet, driver.getJurisdictionCode(), false);
                    onDutyShiftHoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(ruleSet, driver.getJurisdictionCode(), false, (driver.getShortHaulEnabled() == 1));
                    drivingDailyHoursAmount = EventManagerUtil.getDrivingDailyHoursAmount(ruleSet, driver.getJurisdictionCode(), driverAcumTemp.getDeferralDay(), false);
                    onDutyDailyHoursAmount = EventManagerUtil.getOnDutyDailyHoursAmount(ruleSet, driver.getJurisdictionCode(), false);
                }


                // Make an instance of ViolationManager factory, if you are using a specific ruleSetId you don't need to use Factory
                ViolationManager violationManager = ViolationFactory.MakeViolationManager(ruleSet, driver, lastDuty);

                // With no manager for the ruleset, the violation text stays empty.
                if (violationManager != null) {

                    //Check for a possible future Violation
                    Violation violation = violationManager.getNextViolation(driver, lastDuty, driverAcumTemp,
                            ruleSet, drivingShiftHoursAmount, onDutyShiftHoursAmount, onDutyCycleHoursAmount, drivingDailyHoursAmount, onDutyDailyHoursAmount, exemptionOffset);

                    // Only a violation still in the future is shown; a past or missing one leaves
                    // the text empty.
                    if (violation != null && violation.getViolationTimestamp() > currentTime) {
                        String strTime;
                        // Example: a violation 5400 s ahead is under 86400, so hours and minutes
                        // are shown; 100000 s ahead uses the days format.
                        if (Math.abs(violation.getViolationTimestamp() - currentTime) < 86400) {
                            strTime = Utils.FormatDateToString(violation.getViolationTimestamp(), currentTime, "h ", "m") + System.lineSeparator() + violation.getViolation();
                        } else {
                            strTime = Utils.FormatDateWithDaysToString(violation.getViolationTimestamp(), currentTime, "d", "h", "m") + System.lineSeparator() + violation.getViolation();
                        }

                        // A violation code of -1 marks a reset instead of a violation
                        if (violation.getViolationCode() == -1) {
                            // The localized prefix comes first, followed by a space and then the
                            // time-and-violation text.
                            strViolation = Utils.getLocalizedResources(MyApplication.GetAppContext(), Locale.getDefault(), R.string.reset_in) + " " + strTime;
                        } else {
                            strViolation = Utils.getLocalizedResources(MyApplication.GetAppContext(), Locale.getDefault(), R.string.possible_violation_in) + " " + strTime;
                        }

                    }
                }

                /////////////////
                // DRIVING SHIFT
                /////////////////
                double drivingShiftAcum = GetDrivingShift(driverAcumTemp, lastDuty, ruleSet, driver, exemptionOffset);
                // The driving shift is computed and shown for every ruleset.
                MySingleton.getInstance().getWidgetStatus().setCurrentAmountDriving(drivingShiftAcum);
                MySingleton.getInstance().getWidgetStatus().setDrivingShiftHoursAmount(drivingShiftHoursAmount);

                /////////////////
                // ON DUTY SHIFT
                /////////////////

                boolean isMexico = Utils.isMexico(ruleSet);

                // Mexico shows hours since the last break in place of the shift and zero for the
                // cycle; the shift and cycle limits are not set in this branch and keep their
                // previous values.
                if (isMexico) {
                    double lastSinceBreak = GetHoursSinceBreak(driver, driverAcumTemp, lastDuty, exemptionOffset);
                    MySingleton.getInstance().getWidgetStatus().setCurrentAmountShift(lastSinceBreak);
                    MySingleton.getInstance().getWidgetStatus().setCurrentAmountCycle(0);
                } else if (Utils.isAlberta(ruleSet)) {
                    double onDutyShiftAcum = GetOnDutyShift(driverAcumTemp, lastDuty, ruleSet, driver, exemptionOffset);
                    MySingleton.getInstance().getWidgetStatus().setCurrentAmountShift(onDutyShiftAcum);
                    MySingleton.getInstance().getWidgetStatus().setCurrentAmountCycle(0);
                    MySingleton.getInstance().getWidgetStatus().setOnDutyShiftHoursAmount(onDutyShiftHoursAmount);
                    MySingleton.getInstance().getWidgetStatus().setCycleHoursAmount(0);
                } else if (Utils.isOilfieldCanada(ruleSet)) {
                    double onDutyShiftAcum = GetOnDutyShift(driverAcumTemp, lastDuty, ruleSet, driver, exemptionOffset);
                    MySingleton.getInstance().getWidgetStatus().setCurrentAmountShift(onDutyShiftAcum);
                    MySingleton.getInstance().getWidgetStatus().setCurrentAmountCycle(0);
                    MySingleton.getInstance().getWidgetStatus().setOnDutyShiftHoursAmount(onDutyShiftHoursAmount);
                    MySingleton.getInstance().getWidgetStatus().setCycleHoursAmount(0);
                } else {
                    // Every other ruleset shows both the on-duty shift and the cycle, each with
                    // its limit.
                    double onDutyShiftAcum = GetOnDutyShift(driverAcumTemp, lastDuty, ruleSet, driver, exemptionOffset);
                    double onDutyCycleAcum = GetOnDutyCycle(driverAcumTemp, lastDuty, ruleSet, driver, exemptionOffset);

                    MySingleton.getInstance().getWidgetStatus().setCurrentAmountShift(onDutyShiftAcum);
                    MySingleton.getInstance().getWidgetStatus().setCurrentAmountCycle(onDutyCycleAcum);
                    MySingleton.getInstance().getWidgetStatus().setOnDutyShiftHoursAmount(onDutyShiftHoursAmount);
                    MySingleton.getInstance().getWidgetStatus().setCycleHoursAmount(onDutyCycleHoursAmount);
                }

                // Time in the current status; it is formatted only while it stays below 400000
                // hours, otherwise the field is empty.
                long currentStatusSeconds = currentTime - lastDuty.getTimestamp();
                String strin = "";

                if(currentStatusSeconds / (double)3600 < 400000){
                    strin = Utils.FormatSecondToString(currentStatusSeconds);
                } else {
                    strin = "";
                }
                // An empty string here means there is no upcoming violation or reset to display.
                MySingleton.getInstance().getWidgetStatus().setNextViolation(strViolation);
                MySingleton.getInstance().getWidgetStatus().setTimeStatus(strin);
                MySingleton.getInstance().getWidgetStatus().setUserName(driver.getHosUserName());

                // setPackage limits the broadcast to this app's own package; it is sent only while
                // the floating view service is running.
                if (FloatingSmallViewService.isRunning()) {
                    Intent broadCastIntent = new Intent("updateServiceView");
                    broadCastIntent.setPackage(MyApplication.GetAppContext().getPackageName());
                    MyApplication.GetAppContext().sendBroadcast(broadCastIntent);
                }
            }

        } catch (Exception ex) {
            // The exception message goes to Crashlytics under the method's tag, and the full
            // exception goes to the local log.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateRemainingTimes: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Check if the current window time change the adverseCondition status
     */
    public static String checkAdverseConditionStatus (int ruleSetId, int jurisdictionCode, String dutyStatus, Event lastEvent,
                                                      DriverAcum driverAcum, Driver driver) {
        // The manager comes from the factory for this ruleset and last event; with no manager, the
        // result is an empty string.
        String strViolationCode = "";
        // Make an instance of AdverseConditionsManager factory, if you are using a specific ruleSetId you don't need to use Factory
        AdverseConditionsManager adverseConditionsManager = AdverseConditionFactory.MakeAdverseConditionsManager(ruleSetId, driver, lastEvent);
        if (adverseConditionsManager != null) {
            strViolationCode = adverseConditionsManager.getAdverseConditionStatus(ruleSetId, driverAcum, jurisdictionCode, lastEvent);
            // Only the three known codes pass through, and any other status string becomes empty,
            // so callers can compare against those three alone.
            switch (strViolationCode) {
                case "ENABLE_ADV_COND":
                    return "ENABLE_ADV_COND";

                case "DISABLE_ADV_COND":
                    return "DISABLE_ADV_COND";

                case "NORMAL_COND":
                    return "NORMAL_COND";

                default:
                    break;
            }
        }
        return "";
    }
}
