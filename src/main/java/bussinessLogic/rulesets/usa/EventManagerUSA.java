/*
 * Recomputes a driver's US hours-of-service accumulators each time a duty status change event is
 * recorded, and derives the violations that follow from them. UpdateValuesForDutyStatusChange is
 * the entry point. It loads the driver's DriverAcum into a static field, measures the segment that
 * just ended, and branches on that segment's status to add on-duty, driving or off-duty time and
 * to detect shift resets, cycle resets and sleeper or off-duty splits. The private helpers all
 * read and change that shared static field, so they only make sense after the entry point has
 * loaded it; several persist it partway through, and the entry point persists it again at the end
 * along with the event, the driver and any new violations, each queued for transfer. Timestamps
 * are seconds since the epoch and accumulators are hours.
 */
package bussinessLogic.rulesets.usa;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.TransferBL;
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
import modelClasses.Transfer;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventInformation;
import modelClasses.event.EventType;
import modelClasses.event.Header;
import modelClasses.responses.ViolationResponse;

import services.ApolloLogger;

import utils.Core;
import utils.Utils;

/**
 * Every member is static, so there is no per-instance state; the accumulator for the driver being
 * processed lives in the single static field below and is shared by every call.
 */
public class EventManagerUSA {
    private static final String TAG = "EventManagerUSA";

    /**
     * The accumulator record for the driver whose event is being processed, loaded at the start of
     * UpdateValuesForDutyStatusChange and mutated in place by the helpers. Any helper that
     * dereferences it assumes that load already happened, and the value left here is what the
     * entry point returns.
     */
    private static DriverAcum driverAcum;

    private static void AddTimeBeforeDriving(Event actualEvent, double time) {
        try {
            String dutyStatus = EventBL.GetNewDutyStatus(actualEvent);
            switch (dutyStatus) {
                case "OFF":
                    break;
                case "ON":
                    break;
                case "D":
                    break;
                case "SB":
                    break;
                case "YM":
                    break;
                case "ON-WT":
                    break;
                case "PU":
                    break;
                case "PS":
                    break;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerUSA.AddTimeBeforeDriving: ", ex.getMessage());
        }
    } //AddTimeBeforeDriving

    /**
     * Runs only when the new status is driving. At that moment it reports the shift on-duty limit
     * and the cycle limit if they are already reached (>=), using the event timestamp as both
     * times of the violation. The violation flags it sets stop the same limit from being reported
     * twice until UpdateDriverAcum clears them on a reset. It does not persist the accumulator
     * itself; the entry point's final DriverAcumBL.UpdateDriverAcum does. beforeEvent is only
     * checked for null.
     */
    private static void CheckViolationsForNewStatusDriving(Event actualEvent, Event beforeEvent, Driver driver, List<Violation> violations) {
        try {
            if (actualEvent != null && beforeEvent != null && driverAcum != null && driver != null && violations != null) {
                int dutyAmount, shiftAmount, onDutyShiftViolationCode;

                // Limits and violation codes come from EventManagerUtil for the driver's ruleset.
                // A code or amount of zero or less switches the matching check off.
                dutyAmount = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);

                // The shift limit depends on whether the actual event carries the
                // adverse-condition bit for this ruleset and whether short haul is enabled (flag
                // equal to 1), so the same driver can get different limits from one event to the
                // next.
                shiftAmount = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0,
                        EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), actualEvent.getAdverseConditions()),
                        driver.getShortHaulEnabled() == 1);
                onDutyShiftViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
                // Example: with a 14-hour shift amount, an onShiftAcum of 14.0 already triggers
                // here because the comparison is >=, while the old-status check needs strictly
                // more than the amount.
                if (onDutyShiftViolationCode > 0 && shiftAmount > 0 && driverAcum.getOnShiftAcum() >= shiftAmount && driverAcum.getVioOnShift() == 0) {
                    Violation violation = new Violation(actualEvent.getHosDriverId(), actualEvent.getTimestamp(),
                            actualEvent.getTimestamp(), onDutyShiftViolationCode, String.valueOf(shiftAmount) + "-Hours Shift OnDuty Limit");
                    ApolloLogger.getInstance().d(TAG, "In CheckViolationsForNewStatusDriving 1 Triggered violation: " + String.valueOf(shiftAmount) + "-Hours Shift OnDuty Limit" + new Gson().toJson(violation));
                    driverAcum.setVioOnShift(1);
                    violations.add(violation);
                }

                int onDutyCycleViolationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
                if (onDutyCycleViolationCode > 0 && dutyAmount > 0 && driverAcum.getVioOnCycle() == 0 && driverAcum.getOnCycleAcum() >= dutyAmount) {
                    Violation violation = new Violation(actualEvent.getHosDriverId(), actualEvent.getTimestamp(),
                            actualEvent.getTimestamp(), onDutyCycleViolationCode, String.valueOf(dutyAmount) + "-Hours Cycle Limit");
                    ApolloLogger.getInstance().d(TAG, "In CheckViolationsForOldStatusDriving 4 Triggered violation: " + String.valueOf(dutyAmount) + "-Hours Cycle Limit" + new Gson().toJson(violation));
                    driverAcum.setVioOnCycle(1);
                    violations.add(violation);
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerUSA.CheckViolationsForNewStatusDriving: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    } //CheckViolationsForNewStatusDriving

    /**
     * Runs after a driving segment has ended, when the accumulators already include that segment.
     * It finds the break, driving-shift, on-duty-shift and cycle limits that were crossed inside
     * the segment and back-computes when each crossing happened from how far the total overshoots.
     * The accumulator is written to storage only when at least one flag changed.
     */
    private static void CheckViolationsForOldStatusDriving(Event actualEvent, Event beforeEvent, Driver driver, List<Violation> violations) {
        try {
            if (actualEvent != null && beforeEvent != null && driverAcum != null && driver != null && violations != null) {
                // Current time in seconds, used to reject computed crossing times that lie in the
                // future.
                long nowTimestampUTC = System.currentTimeMillis()/1000;
                boolean driverAcumModified = false;
                /*******************************************************************************************************************/
                //30 Minutes break
                /*******************************************************************************************************************/
                if (driverAcum.getVioBreak() == 0) {
                    // Hours since the last qualifying break. Example: last break at T, actual
                    // event at T+10h, break event dAcum 2.0, actual dAcum 11.0. That gives 9 hours
                    // of driving since the break, so the crossing is at actual − (9−8)·3600 =
                    // actual − 3600 s.
                    double timeFromLastBreak = (actualEvent.getTimestamp() - driverAcum.getLastBreakTimestamp()) / 3600.0;
                    if (timeFromLastBreak > 8.0) {
                        // The break event is looked up by its exact timestamp; if none is found
                        // there, no break violation can be raised on this call.
                        Event lastBreakEvent = EventBL.GetEvent(actualEvent.getHosDriverId(), driverAcum.getLastBreakTimestamp());
                        if (lastBreakEvent != null) {
                            double drivingTimeFromLastBreak = actualEvent.getdAcum() - lastBreakEvent.getdAcum();
                            if (drivingTimeFromLastBreak > 8.0) {
                                long violationStartTimestamp = actualEvent.getTimestamp() - (long) ((drivingTimeFromLastBreak - 8.0) * 3600.0);
                                // The crossing has to fall strictly inside the segment that just
                                // ended. If it lies at or before the segment start, it belonged to
                                // an earlier segment and is not reported again here.
                                if (violationStartTimestamp > beforeEvent.getTimestamp() && violationStartTimestamp < actualEvent.getTimestamp()) {
                                    Violation violation = new Violation(actualEvent.getHosDriverId(), beforeEvent.getTimestamp(),
                                            violationStartTimestamp, 4, "30 Minutes break");
                                    ApolloLogger.getInstance().d(TAG, "In CheckViolationsForOldStatusDriving 1 Triggered violation: 30 Minutes break" + new Gson().toJson(violation));
                                    driverAcum.setVioBreak(1);
                                    driverAcumModified = true;
                                    violations.add(violation);
                                }
                            }
                        }
                    }
                }
                /*******************************************************************************************************************/

                int dutyAmount, shiftAmount, cycleViolationCode;
                dutyAmount = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
                shiftAmount = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0,
                        EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), actualEvent.getAdverseConditions()),
                        driver.getShortHaulEnabled() == 1);

                /*******************************************************************************************************************/
                //Driving Shift Limit
                /*******************************************************************************************************************/
                int drivingShiftViolationCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
                int drivingShiftAmount = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0,
                        EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), actualEvent.getAdverseConditions()));
                // The violation flag keeps this at one report per shift; UpdateDriverAcum resets
                // the flag together with the driving accumulator.
                if (drivingShiftViolationCode > 0 && drivingShiftAmount > 0 && driverAcum.getVioDrvShift() == 0) {
                    if (driverAcum.getDrvShiftAcum() > drivingShiftAmount) {
                        // Example: a driving shift accumulator of 11.5 against an amount of 11
                        // puts the crossing 0.5 h = 1800 s before the actual event.
                        long violationStartTimestamp = (long) (actualEvent.getTimestamp() - ((driverAcum.getDrvShiftAcum() - drivingShiftAmount) * 3600.0));
                        // A crossing later than now is not reported, so events stamped ahead of
                        // the clock do not produce violations dated in the future.
                        if (violationStartTimestamp <= nowTimestampUTC) {
                            Violation violation = new Violation(actualEvent.getHosDriverId(), beforeEvent.getTimestamp(),
                                    violationStartTimestamp, drivingShiftViolationCode,
                                    String.valueOf(drivingShiftAmount) + "-Hours Shift Driving Limit");
                            ApolloLogger.getInstance().d(TAG, "In CheckViolationsForOldStatusDriving 2 Triggered violation: " + String.valueOf(drivingShiftAmount) + "-Hours Shift Driving Limit" + new Gson().toJson(violation));
                            driverAcum.setVioDrvShift(1);
                            driverAcumModified = true;
                            violations.add(violation);
                        }
                    }
                }
                /*******************************************************************************************************************/

                /*******************************************************************************************************************/
                //On-Duty Shift Limit
                /*******************************************************************************************************************/
                int onDutyShiftViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
                // Uses > rather than the >= of the new-status check. The timing and the
                // sleeper-split extension are handled in addViolationShiftOnDuty, which gets the
                // limit in seconds.
                if (onDutyShiftViolationCode > 0 && shiftAmount > 0 && driverAcum.getVioOnShift() == 0) {
                    if (driverAcum.getOnShiftAcum() > shiftAmount) {
                        // The helper returns the updated modified flag, so it must be assigned
                        // back here or a triggered violation would not lead to the persist at the
                        // end.
                        driverAcumModified = addViolationShiftOnDuty(actualEvent, beforeEvent, violations, nowTimestampUTC, driverAcumModified,
                                onDutyShiftViolationCode, shiftAmount, shiftAmount * 3600.0);
                    }
                }
                /*******************************************************************************************************************/

                /*******************************************************************************************************************/
                //On-Duty Cycle Limit
                /*******************************************************************************************************************/
                int onDutyCycleViolationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
                if (onDutyCycleViolationCode > 0 && dutyAmount > 0 && driverAcum.getVioOnCycle() == 0) {
                    if (driverAcum.getOnCycleAcum() > dutyAmount) {
                        // Example: an on-cycle accumulator of 71 against an amount of 70 puts the
                        // crossing 3600 s before the actual event.
                        long violationStartTimestamp = (long) (actualEvent.getTimestamp() - ((driverAcum.getOnCycleAcum() - dutyAmount) * 3600.0));
                        if (violationStartTimestamp <= nowTimestampUTC) {
                            Violation violation = new Violation(actualEvent.getHosDriverId(), beforeEvent.getTimestamp(),
                                    violationStartTimestamp, onDutyCycleViolationCode, String.valueOf(dutyAmount) + " Hours On-Duty Limit");
                            ApolloLogger.getInstance().d(TAG, "In CheckViolationsForOldStatusDriving 3 Triggered violation: " + String.valueOf(dutyAmount) + "-Hours On-Duty Limit" + new Gson().toJson(violation));
                            driverAcum.setVioOnCycle(1);
                            driverAcumModified = true;
                            violations.add(violation);
                        }
                    }
                }
                /*******************************************************************************************************************/
                if (driverAcumModified) {
                    DriverAcumBL.UpdateDriverAcum(driverAcum);
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerUSA.CheckViolationsForOldStatusDriving: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    } //CheckViolationsForOldStatusDriving

    /**
     * Starts a new cycle at the actual event, triggered when enough off-duty time has built up. It
     * zeroes the shift and cycle accumulators, clears all violation flags, restarts the split and
     * break markers at this event, and stores the accumulator right away. driver is dereferenced
     * for the cycle start before its null check further down.
     */
    private static void CycleReset(Driver driver, Event actualEvent, Event beforeEvent) {
        try {
            // The cycle start comes from EventManagerUtil.GetStartingCycleTimestamp, not from the
            // event time itself, so the two can differ.
            UpdateDriverAcum(0, 0, actualEvent.getTimestamp(),
                    EventManagerUtil.GetStartingCycleTimestamp(driver, actualEvent.getTimestamp()),
                    actualEvent.getTimestamp(), actualEvent.getTimestamp(), actualEvent.getTimestamp());
            DriverAcumBL.UpdateDriverAcum(driverAcum);

            // Any reset marker on the previous event is cleared while its own totals are kept, and
            // the event is saved and queued. UpdateAcum also copies its offDuty into OffAcum, so
            // both fields end up equal.
            if (beforeEvent.getResetType() != 0) {
                UpdateAcum(beforeEvent, beforeEvent.getOnAcum(), beforeEvent.getdAcum(), 0, beforeEvent.getOffDuty(), beforeEvent.getOnDuty(), beforeEvent.getOnDuty24H());
                EventBL.UpdateEvent(beforeEvent);
                EventBL.AddEventToTransfer(beforeEvent, Core.TransferMotive.ADD_EVENT.ordinal());
            }
            // Only the in-memory driver is changed here; it is written to storage by
            // DriverBL.UpdateDriver at the end of UpdateValuesForDutyStatusChange.
            if (driver != null && driver.getAdverseConditions() >= 1) {
                driver.setAdverseConditions(0);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerUSA.CycleReset: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    } //CycleReset

    /**
     * Clears bit 0 and, because the mask is 0xFE, also drops every bit above the low byte.
     * Example: 0x103 becomes 0x02.
     */
    public static int DisableAdverseCondition(int adverseCondition) {
        int disableAdverse = adverseCondition & 0xFE;
        return disableAdverse;
    }

    /**
     * Sets bit 0 and leaves the other bits as they are. Example: 0x02 becomes 0x03.
     */
    public static int EnableAdverseCondition(int adverseCondition) {
        int enableAdverse = adverseCondition | 1;
        return enableAdverse;
    }

    /**
     * Returns the hours from the daily boundary that falls inside (current, next) to the next
     * event, with the boundary's time of day taken from resetTimestamp. A nonzero
     * timeWithoutExemption shifts one end of the interval by that many hours. The result is 0 when
     * no boundary falls strictly inside the interval or on any exception.
     */
    private static double GetOnDuty24HBetweenStatus(long currentEventTimestamp, long nextEventTimestamp, long resetTimestamp, double timeWithoutExemption) {
        double onDuty24Distance = 0;
        try {
            // Argument order matters: resetTimestamp comes first because GetStartDayInsideStatus
            // takes its time of day from its first parameter.
            long startDayFromAcum = GetStartDayInsideStatus(resetTimestamp, currentEventTimestamp, nextEventTimestamp);
            if (startDayFromAcum > 0) {
                // Every caller in this class passes 0, so in practice only the plain branch at the
                // bottom runs.
                if (timeWithoutExemption != 0) {
                    if (!(timeWithoutExemption > 0)) {
                        if (startDayFromAcum < nextEventTimestamp + (timeWithoutExemption * 3600)) {
                            onDuty24Distance = ((nextEventTimestamp + (timeWithoutExemption * 3600)) - startDayFromAcum) / 3600.0;
                        }
                    } else {
                        if (startDayFromAcum < currentEventTimestamp + (timeWithoutExemption * 3600)) {
                            onDuty24Distance = (nextEventTimestamp - (currentEventTimestamp + (timeWithoutExemption * 3600))) / 3600.0;
                        } else {
                            onDuty24Distance = (nextEventTimestamp - startDayFromAcum) / 3600.0;
                        }
                    }
                } else {
                    // Example: cycle start at 06:00, previous event at 20:00 on day one, actual
                    // event at 08:00 on day two. The boundary is 06:00 on day two, giving 2.0
                    // hours.
                    onDuty24Distance = (nextEventTimestamp - startDayFromAcum) / 3600.0;
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("Utils.GetOnDuty24HBetweenStatus: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return onDuty24Distance;
    } //GetOnDuty24HBetweenStatus

    /**
     * Finds the moment at the time of day of currentEventTimestamp that lies strictly between the
     * other two timestamps. It tries the date of beforeEvent first and then the date of
     * actualEvent. Calendar.getInstance uses the JVM's default time zone, so the result depends on
     * that zone. It returns 0 when neither candidate fits or on an exception.
     */
    public static long GetStartDayInsideStatus(long currentEventTimestamp, long beforeEvent, long actualEvent) {
        long startDayTimestamp = 0;
        try {
            Date startDay = new Date(currentEventTimestamp * 1000);
            Calendar calendarStartDay = Calendar.getInstance();
            calendarStartDay.setTime(startDay);

            Date beforeEventDate = new Date(beforeEvent * 1000);
            Calendar calendarBeforeEvent = Calendar.getInstance();
            calendarBeforeEvent.setTime(beforeEventDate);
            // Hour, minute and second are copied; milliseconds keep the value from the event date,
            // which came from whole seconds and so is zero.
            calendarBeforeEvent.set(Calendar.HOUR_OF_DAY, calendarStartDay.get(Calendar.HOUR_OF_DAY));
            calendarBeforeEvent.set(Calendar.MINUTE, calendarStartDay.get(Calendar.MINUTE));
            calendarBeforeEvent.set(Calendar.SECOND, calendarStartDay.get(Calendar.SECOND));

            Date actualEventDate = new Date(actualEvent * 1000);
            Calendar calendarActualEvent = Calendar.getInstance();
            calendarActualEvent.setTime(actualEventDate);
            calendarActualEvent.set(Calendar.HOUR_OF_DAY, calendarStartDay.get(Calendar.HOUR_OF_DAY));
            calendarActualEvent.set(Calendar.MINUTE, calendarStartDay.get(Calendar.MINUTE));
            calendarActualEvent.set(Calendar.SECOND, calendarStartDay.get(Calendar.SECOND));

            // Both comparisons are strict, so a boundary exactly equal to either event time counts
            // as not inside. Only an interval that contains a boundary gets one, and it checks at
            // most two calendar dates.
            if (beforeEventDate.before(calendarBeforeEvent.getTime()) && actualEventDate.after(calendarBeforeEvent.getTime())) {
                startDayTimestamp = calendarBeforeEvent.getTimeInMillis()/1000;
            } else {
                if (beforeEventDate.before(calendarActualEvent.getTime()) && actualEventDate.after(calendarActualEvent.getTime())) {
                    startDayTimestamp = calendarActualEvent.getTimeInMillis()/1000;
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerUSA.GetStartDayInsideStatus: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return startDayTimestamp;
    } //GetStartDayInsideStatus

    /**
     * Tests bit 0 only. Example: 0x02 gives false, 0x03 gives true.
     */
    public static boolean IsAdverseConditionEnable(int adverseCondition) {
        boolean isEnable = (adverseCondition & 0x01) == 0x01;
        return isEnable;
    }

    /**
     * Starts a new shift when the off-duty run ending at the actual event reaches the ruleset's
     * shift reset hours. It keeps the cycle total and cycle start, restarts the other
     * accumulators, persists them, and marks the actual event with reset type 1. The caller checks
     * for that marker to skip normal accumulation.
     */
    private static void ShiftReset(Event actualEvent, Event beforeEvent, Driver driver) {
        try {
            if (actualEvent.getOffAcumUSA() >= EventManagerUtil.getShiftResetHours(driver.getRuleSet())) {
                // Clearing the marker on the previous event moves reset type 1 forward, so within
                // one off-duty run only the latest event carries it.
                if (beforeEvent.getResetType() == 1) {
                    beforeEvent.setResetType(0);
                    EventBL.UpdateEvent(beforeEvent);
                    EventBL.AddEventToTransfer(beforeEvent, Core.TransferMotive.ADD_EVENT.ordinal());
                }

                long shiftStartTimestamp = actualEvent.getTimestamp();
                double onShift = 0;
                // When the actual event already holds both off-duty and on-duty hours, the on-duty
                // part is treated as the start of the new shift. Example: onDuty 1.5 moves the
                // shift start back 5400 s and opens the shift with 1.5 hours.
                if (actualEvent.getOffDuty() > 0 && actualEvent.getOnDuty() > 0) {
                    shiftStartTimestamp = (long) (shiftStartTimestamp - (actualEvent.getOnDuty() * 3600));
                    onShift = actualEvent.getOnDuty();
                }
                // The three marker timestamps restart at the actual event, and UpdateDriverAcum
                // zeroes the driving total and every violation flag.
                UpdateDriverAcum(onShift, driverAcum.getOnCycleAcum(), shiftStartTimestamp,
                        driverAcum.getCycleStartTimestamp(),
                        actualEvent.getTimestamp(),
                        actualEvent.getTimestamp(),
                        actualEvent.getTimestamp());
                DriverAcumBL.UpdateDriverAcum(driverAcum);
                // This marker is set after the accumulator is persisted and only on the in-memory
                // event; the caller saves the event later.
                actualEvent.setResetType(1);
                if (driver.getAdverseConditions() >= 1) {
                    driver.setAdverseConditions(0);
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerUSA.ShiftReset: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    } //ShiftReset

    /**
     * Writes the per-event totals in one step without saving anything. The offDuty argument goes
     * to both OffAcum and OffDuty, and OffAcumUSA is not changed here.
     */
    private static void UpdateAcum(Event currentEvent, double onAcum, double dAcum, int resetType, double offDuty, double onDuty, double onDuty24H) {
        try {
            currentEvent.setOnAcum(onAcum);
            currentEvent.setdAcum(dAcum);
            currentEvent.setResetType(resetType);
            currentEvent.setOffAcum(offDuty);
            currentEvent.setOffDuty(offDuty);
            currentEvent.setOnDuty(onDuty);
            currentEvent.setOnDuty24H(onDuty24H);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerUSA.UpdateAcum: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    } //UpdateAcum

    /**
     * Restarts the shared accumulator for a new shift or cycle. It zeroes the driving total, all
     * violation flags, the 8-hour sleeper flag, the split duration and the off-split flag, and
     * writes the given totals and timestamps. Callers must persist it afterwards through
     * DriverAcumBL.
     */
    private static void UpdateDriverAcum(double onShiftAcum, double onCycleAcum, long shiftStartTimestamp, long cycleStartTimestamp,
                                         long sbSplitTimestamp, long offSplitTimestamp, long lastBreakTimestamp) {
        try {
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
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerUSA.UpdateDriverAcum: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    } //UpdateDriverAcum

    /**
     * Processes a newly recorded duty status change. It derives the event's totals from the
     * previous status event, updates the driver's accumulator, detects resets, splits and
     * violations, then stores the event, the driver, the violations and the accumulator and queues
     * them for transfer. The previous event is loaded when null is passed. Any exception is logged
     * and ends processing at that point, and the accumulator is returned in whatever state it
     * reached.
     */
    public static DriverAcum UpdateValuesForDutyStatusChange(Event actualDutyStatusChangeEvent, Event beforeDutyStatusChangeEvent,
                                                             Driver driver, List<Violation> violations, int transferMotive, EventInformation eventInformation) {
        // A null list is replaced with a local one so the checks can add to it; in that case the
        // caller never sees the violations, although they are still stored below.
        if (violations == null) {
            violations = new ArrayList<>();
        }
        ApolloLogger.getInstance().d(TAG, "Inside UpdateValuesForDutyStatusChange driver: " + new Gson().toJson(driver) +
                " actualDuty: " + new Gson().toJson(actualDutyStatusChangeEvent) + " beforeDuty: " + new Gson().toJson(beforeDutyStatusChangeEvent) +
                " eventInformation: " + new Gson().toJson(eventInformation));
        try {
            // The event's own totals are zeroed first because each branch below rebuilds them from
            // the previous event.
            actualDutyStatusChangeEvent.setResetType(0);
            actualDutyStatusChangeEvent.setOnAcum(0);
            actualDutyStatusChangeEvent.setdAcum(0);

            // This must run before any helper, since they all work on the static field.
            driverAcum = DriverAcumBL.GetDriverAcum(actualDutyStatusChangeEvent.getHosDriverId());
            if (beforeDutyStatusChangeEvent == null) {
                beforeDutyStatusChangeEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(actualDutyStatusChangeEvent.getHosDriverId());
            }
            // For a driver with no accumulator yet, one is created with the shift starting at this
            // event and the cycle start from GetStartingCycleTimestamp, and it is inserted at
            // once.
            if (driverAcum == null) {
                driverAcum = new DriverAcum(driver.getHosDriverId(), 0, 0, 0, actualDutyStatusChangeEvent.getTimestamp(),
                        EventManagerUtil.GetStartingCycleTimestamp(driver, actualDutyStatusChangeEvent.getTimestamp()), 0, 0, 0,
                        0, 0, actualDutyStatusChangeEvent.getTimestamp(), 0, actualDutyStatusChangeEvent.getTimestamp(), 0,
                        actualDutyStatusChangeEvent.getTimestamp(), 0, actualDutyStatusChangeEvent.getTimestamp(), 0, 0, 0, 0, 0, 0,
                        0, actualDutyStatusChangeEvent.getTimestamp(), actualDutyStatusChangeEvent.getTimestamp(), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
                DriverAcumBL.AddDriverAcum(driverAcum);
            } else {
                // An accumulator without any previous status event is treated like a fresh start:
                // everything restarts at this event and is saved.
                if (beforeDutyStatusChangeEvent == null) {
                    UpdateDriverAcum(0, 0, actualDutyStatusChangeEvent.getTimestamp(),
                            EventManagerUtil.GetStartingCycleTimestamp(driver, actualDutyStatusChangeEvent.getTimestamp()),
                            actualDutyStatusChangeEvent.getTimestamp(),
                            actualDutyStatusChangeEvent.getTimestamp(),
                            actualDutyStatusChangeEvent.getTimestamp());
                    DriverAcumBL.UpdateDriverAcum(driverAcum);
                }
            }

            if (beforeDutyStatusChangeEvent != null) {
                String beforeEventEventDutyStatus = EventBL.GetNewDutyStatus(beforeDutyStatusChangeEvent);
                String actualEventDutyStatus = EventBL.GetNewDutyStatus(actualDutyStatusChangeEvent);

                double timeDifference = 0;
                // When the previous event is itself a driving-to-driving record, the segment is
                // measured from the second-last duty status event instead, so the whole driving
                // stretch is covered. If that lookup yields null, the dereference throws and the
                // outer catch ends processing.
                if (beforeDutyStatusChangeEvent.getOldDriverStatus().equals("D") && beforeDutyStatusChangeEvent.getNewDriverStatus().equals("D")) {
                    Header secondLastDutyStatus = EventBL.GetSecondLastDutyStatusEvent(driver, "'" + EventType.DUTY_STATUS.ordinal() + "'");
                    timeDifference = (actualDutyStatusChangeEvent.getTimestamp() - secondLastDutyStatus.getTimestamp()) / 3600.0;
                } else {
                    timeDifference = (actualDutyStatusChangeEvent.getTimestamp() - beforeDutyStatusChangeEvent.getTimestamp()) / 3600.0;
                }

                // The duration in hours of the segment that just ended, before any exemption is
                // applied, is stored on the new event.
                actualDutyStatusChangeEvent.setDurationTime(timeDifference);

                // When the previous event is automatic driving with clientData1 equal to 1, its
                // time is counted under the status of the event before it. A synthetic OFF event
                // is used when that earlier event is missing or is the same kind of driving.
                if (EventBL.isEventDrivingAutomatic(beforeDutyStatusChangeEvent) && beforeDutyStatusChangeEvent.getClientData1() == 1) {
                    Event eventForCheckDrivingStatus = null;
                    Event eventBeforeDriver = EventBL.GetBefore(beforeDutyStatusChangeEvent.getHosDriverId(),
                            beforeDutyStatusChangeEvent.getTimestamp());
                    if (eventBeforeDriver != null && (!(EventBL.isEventDrivingAutomatic(eventBeforeDriver) && eventBeforeDriver.getClientData1() == 1))) {
                        eventForCheckDrivingStatus = eventBeforeDriver;
                    } else {
                        eventForCheckDrivingStatus = new Event();
                        eventForCheckDrivingStatus.setNewDriverStatus("OFF");
                        eventForCheckDrivingStatus.setEventType(1);
                        eventForCheckDrivingStatus.setEventCode(1);
                        eventForCheckDrivingStatus.setTimestamp(beforeDutyStatusChangeEvent.getTimestamp());
                    }
                    beforeEventEventDutyStatus = EventBL.GetNewDutyStatus(eventForCheckDrivingStatus);
                }

                double onDuty24;
                // Always 0 here, so GetOnDuty24HBetweenStatus runs its plain branch.
                double onDutyAditional = 0;
                switch (beforeEventEventDutyStatus) {
                    // On-duty and yard-move time: the exemption hours from
                    // EventBL.GetAmountExemption are removed from the segment, and the absolute
                    // value is kept. Example: a 3.0 h segment with a 1.0 h exemption adds 2.0 h.
                    case "ON":
                    case "YM":
                        /*******************************************************************************************************************/
                        timeDifference = Math.abs(timeDifference - EventBL.GetAmountExemption(beforeDutyStatusChangeEvent, actualDutyStatusChangeEvent, driver));
                        /*******************************************************************************************************************/
                        onDuty24 = GetOnDuty24HBetweenStatus(beforeDutyStatusChangeEvent.getTimestamp(), actualDutyStatusChangeEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), onDutyAditional);
                        // Any on-duty time ends the current off-duty run, so the run counter
                        // starts again from 0.
                        actualDutyStatusChangeEvent.setOffAcumUSA(0);
                        UpdateAcum(actualDutyStatusChangeEvent, beforeDutyStatusChangeEvent.getOnAcum() + timeDifference,
                                beforeDutyStatusChangeEvent.getdAcum(), 0, 0, timeDifference, onDuty24);
                        // adjustCycle runs before the cycle addition because it can move the cycle
                        // start, zero the cycle total and reload it from stored events; adding
                        // first would lose this segment.
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + timeDifference);
                        driverAcum = adjustCycle(driver);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + timeDifference);
                        break;
                    case "D":
                        /*******************************************************************************************************************/
                        if (EventBL.isEventDrivingAutomatic(beforeDutyStatusChangeEvent) && beforeDutyStatusChangeEvent.getClientData1() == 1) {
                            // A flagged automatic driving segment adds no time at all, even when
                            // the status it was mapped to is driving.
                            break;
                        }
                        /*******************************************************************************************************************/
                        /*******************************************************************************************************************/
                        timeDifference = Math.abs(timeDifference - EventBL.GetAmountExemption(beforeDutyStatusChangeEvent, actualDutyStatusChangeEvent, driver));
                        /*******************************************************************************************************************/
                        onDuty24 = GetOnDuty24HBetweenStatus(beforeDutyStatusChangeEvent.getTimestamp(), actualDutyStatusChangeEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), onDutyAditional);
                        // Driving counts toward the off-duty run reset, the on-duty totals and the
                        // driving totals alike.
                        actualDutyStatusChangeEvent.setOffAcumUSA(0);
                        UpdateAcum(actualDutyStatusChangeEvent, beforeDutyStatusChangeEvent.getOnAcum() + timeDifference,
                                beforeDutyStatusChangeEvent.getdAcum() + timeDifference, 0, 0, timeDifference, onDuty24);
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + timeDifference);
                        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + timeDifference);
                        // Same order as the on-duty branch: adjust the cycle first, then add the
                        // segment.
                        driverAcum = adjustCycle(driver);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + timeDifference);
                        // The adverse marking has to be in place before the violation check so the
                        // check reads the adverse-adjusted limits from the event. It runs once
                        // more after the switch.
                        setAdverseConditions(actualDutyStatusChangeEvent, beforeDutyStatusChangeEvent, driver);
                        // Only now do the accumulators include the ended driving segment, which
                        // this check needs to back-compute crossing times.
                        CheckViolationsForOldStatusDriving(actualDutyStatusChangeEvent, beforeDutyStatusChangeEvent, driver, violations);
                        break;
                    case "PS":
                        // When the personal-conveyance event lasted at least 8 hours and followed
                        // a sleeper event, at most 2 hours minus the sleeper's rightOffDuty is
                        // counted as off duty and the rest as on duty.
                        if (beforeDutyStatusChangeEvent.getDurationTime() >= 8) {
                            Event previousSb = EventBL.GetBefore(driver.getHosDriverId(), beforeDutyStatusChangeEvent.getTimestamp());
                            String previousSbStatus = EventBL.GetNewDutyStatus(previousSb);
                            if (previousSbStatus.equals("SB")) {
                                double offDuty = 0;
                                // Example: rightOffDuty 0.5 and a 3.0 h segment give 1.5 off and
                                // 1.5 on. A 1.0 h segment gives 1.0 off and 0 on.
                                if ((2 - previousSb.getRightOffDuty()) > timeDifference) {
                                    offDuty = timeDifference;
                                } else {
                                    offDuty = 2 - previousSb.getRightOffDuty();
                                }

                                double onDuty = timeDifference - offDuty;
                                actualDutyStatusChangeEvent.setOnDuty(onDuty);
                                actualDutyStatusChangeEvent.setOnAcum(onDuty);
                                actualDutyStatusChangeEvent.setOffAcum(offDuty);
                                actualDutyStatusChangeEvent.setOffDuty(offDuty);
                                // Only a segment with no on-duty part extends the off-duty run;
                                // any on-duty part ends it.
                                if (onDuty == 0) {
                                    actualDutyStatusChangeEvent.setOffAcumUSA(beforeDutyStatusChangeEvent.getOffAcumUSA() + offDuty);
                                } else {
                                    actualDutyStatusChangeEvent.setOffAcumUSA(0);
                                }
                                // dAcum keeps the 0 set at the start of the method on this path.
                                driverAcum = adjustCycle(driver);
                                driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + onDuty);
                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + onDuty);
                            } else {
                                // Otherwise personal conveyance is counted like on duty, but
                                // without the exemption deduction.
                                onDuty24 = GetOnDuty24HBetweenStatus(beforeDutyStatusChangeEvent.getTimestamp(), actualDutyStatusChangeEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);
                                UpdateAcum(actualDutyStatusChangeEvent, beforeDutyStatusChangeEvent.getOnAcum() + timeDifference,
                                        beforeDutyStatusChangeEvent.getdAcum(), 0, 0, timeDifference, onDuty24);
                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + timeDifference);
                                driverAcum = adjustCycle(driver);
                                driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + timeDifference);
                            }
                        } else {
                            onDuty24 = GetOnDuty24HBetweenStatus(beforeDutyStatusChangeEvent.getTimestamp(), actualDutyStatusChangeEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);
                            UpdateAcum(actualDutyStatusChangeEvent, beforeDutyStatusChangeEvent.getOnAcum() + timeDifference,
                                    beforeDutyStatusChangeEvent.getdAcum(), 0, 0, timeDifference, onDuty24);
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + timeDifference);
                            driverAcum = adjustCycle(driver);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + timeDifference);
                        }
                        // The cycle reset is tested first. A cycle reset includes a shift reset,
                        // so the shift check only runs when the cycle threshold is missed.
                        if (actualDutyStatusChangeEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, actualDutyStatusChangeEvent, beforeDutyStatusChangeEvent);
                            // Reset type 2 marks a cycle reset on the event; its on-duty and
                            // driving totals go to 0 and the segment's hours are kept as off duty.
                            UpdateAcum(actualDutyStatusChangeEvent, 0, 0, 2, timeDifference, 0, 0);
                        } else {
                            ShiftReset(actualDutyStatusChangeEvent, beforeDutyStatusChangeEvent, driver);
                        }
                        break;
                    case "OFF":
                    case "PU":
                    case "ON-WT":
                        // Off duty, personal use and ON-WT all extend the off-duty run by the full
                        // segment.
                        actualDutyStatusChangeEvent.setOffAcumUSA(beforeDutyStatusChangeEvent.getOffAcumUSA() + timeDifference);
                        if (actualDutyStatusChangeEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, actualDutyStatusChangeEvent, beforeDutyStatusChangeEvent);
                            UpdateAcum(actualDutyStatusChangeEvent, 0, 0, 2, timeDifference, 0, 0);
                        } else {
                            // As in the other branches, the cycle is adjusted before ShiftReset
                            // reads the accumulator.
                            driverAcum = adjustCycle(driver);
                            actualDutyStatusChangeEvent.setOffAcum(timeDifference);
                            actualDutyStatusChangeEvent.setOffDuty(timeDifference);
                            ShiftReset(actualDutyStatusChangeEvent, beforeDutyStatusChangeEvent, driver);
                            // Reset type 1 means ShiftReset already rebuilt the totals for a new
                            // shift, so the accumulation below is skipped.
                            if (actualDutyStatusChangeEvent.getResetType() != 1) {
                                double dAcum = beforeDutyStatusChangeEvent.getdAcum();
                                double onAcum = beforeDutyStatusChangeEvent.getOnAcum();
                                double onShiftAcum = driverAcum.getOnShiftAcum();
                                // Only plain OFF time is added to the on-duty total and the shift
                                // window here. The other two statuses extend the off-duty run
                                // without adding on-duty time.
                                if ("OFF".equals(beforeEventEventDutyStatus)) {
                                    onAcum = onAcum + timeDifference;
                                    driverAcum.setOnShiftAcum(onShiftAcum + timeDifference);
                                }
                                Event splitFormSb = null;
                                boolean updateAcums = true;
                                // A run of 2 hours or more can pair with an earlier sleeper period
                                // as a split. The run is flagged and then the shift is searched
                                // for a matching sleeper event.
                                if (actualDutyStatusChangeEvent.getOffAcumUSA() >= 2) {
                                    driverAcum.setOffSplit(1);
                                    driverAcum.setOffSplitTimestamp(actualDutyStatusChangeEvent.getTimestamp());

                                    Event lastShift = EventBL.GetEvent(actualDutyStatusChangeEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp());
                                    long startDate = 0;
                                    if (lastShift != null) {
                                        // The search window starts before the current shift start
                                        // by the off-duty run that ended at the shift-start event,
                                        // so the rest that opened the shift is included. Without
                                        // that event the window starts at the shift start.
                                        startDate = driverAcum.getShiftStartTimestamp() - (long) (lastShift.getOffAcumUSA() * 3600);
                                    } else {
                                        startDate = driverAcum.getShiftStartTimestamp();
                                    }
                                    // The window ends where the current off-duty run began.
                                    // Example: a 2.5 h run ending at T stops the search at T −
                                    // 9000 s.
                                    long endDate = actualDutyStatusChangeEvent.getTimestamp() - (long) (actualDutyStatusChangeEvent.getOffAcumUSA() * 3600);
                                    List<Event> listEventsSplit = EventBL.GetEventsByTimestamps(actualDutyStatusChangeEvent.getHosDriverId(), startDate, endDate);
                                    splitFormSb = SplitManagerBL.checkSBEventForSplit(actualDutyStatusChangeEvent.getOffAcumUSA(), listEventsSplit);
                                    if (splitFormSb != null) {
                                        // The shift is moved only on the call where the run first
                                        // reaches 2 hours, meaning the previous event's run was
                                        // still under 2.
                                        if (beforeDutyStatusChangeEvent.getOffAcumUSA() < 2) {
                                            // When the paired sleeper event lies inside the
                                            // current shift, its own on-duty total plus the run so
                                            // far are removed from the totals, and its driving
                                            // total is removed from the driving figures. Otherwise
                                            // only the run so far is removed.
                                            if (splitFormSb.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
                                                double splitDurationPrev = splitFormSb.getOnAcum() + beforeDutyStatusChangeEvent.getOffAcumUSA();
                                                double dAcumNew = dAcum - splitFormSb.getdAcum();
                                                double onDutyNew = onAcum - splitDurationPrev;
                                                driverAcum.setOnShiftAcum(onShiftAcum - splitDurationPrev);
                                                driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - splitFormSb.getdAcum());
                                                onAcum = onDutyNew;
                                                dAcum = dAcumNew;
                                            } else {
                                                double onDuty = onAcum - beforeDutyStatusChangeEvent.getOffAcumUSA();
                                                driverAcum.setOnShiftAcum(onShiftAcum - beforeDutyStatusChangeEvent.getOffAcumUSA());
                                                onAcum = onDuty;
                                            }
                                            // The shift now starts at the paired sleeper event.
                                            // Any 8-hour sleeper bookkeeping is cleared, and
                                            // violations timed from the old start are withdrawn.
                                            driverAcum.setShiftStartTimestamp(splitFormSb.getTimestamp());
                                            updateAcums = false;
                                            driverAcum.setSb8H(0);
                                            driverAcum.setSbSplitTimestamp(0);
                                            driverAcum.setSbSplitDuration(0);
                                            resetViolations(actualDutyStatusChangeEvent, violations, driver, endDate);
                                        }
                                        // This write uses the shift total captured before the
                                        // earlier OFF addition, so it replaces whatever the split
                                        // adjustment above stored in the shift accumulator.
                                        if ("OFF".equals(beforeEventEventDutyStatus)) {
                                            double onDuty = onAcum - timeDifference;
                                            driverAcum.setOnShiftAcum(onShiftAcum - timeDifference);
                                            onAcum = onDuty;
                                        }
                                    }
                                }
                                // updateAcums is true unless the shift start was moved above. In
                                // that case the OFF time is re-added from the previous totals,
                                // this time net of the exemption, replacing the plain addition
                                // made earlier.
                                if (updateAcums) {
                                    /*******************************************************************************************************************/
                                    double timeWithExemption = Math.abs(timeDifference - EventBL.GetAmountExemption(beforeDutyStatusChangeEvent, actualDutyStatusChangeEvent, driver));
                                    /*******************************************************************************************************************/
                                    if ("OFF".equals(beforeEventEventDutyStatus)) {
                                        onAcum = beforeDutyStatusChangeEvent.getOnAcum() + timeWithExemption;
                                        driverAcum.setOnShiftAcum(onShiftAcum + timeWithExemption);
                                    }
                                }
                                // Reset type 0 is written back because no shift reset happened on
                                // this path.
                                UpdateAcum(actualDutyStatusChangeEvent, onAcum, dAcum, 0, timeDifference, 0, 0);
                            }
                        }
                        break;
                    case "SB":
                        //Check if the sleeper ends the split
                        if (timeDifference >= 8.0 ) {
                            // A sleeper period of 8 hours or more that followed personal
                            // conveyance triggers the step below. The sleeper event's onDuty holds
                            // that personal conveyance time, because the PS branch stored it there
                            // when the sleeper event was recorded.
                            Event previousPs = EventBL.GetBefore(driver.getHosDriverId(), beforeDutyStatusChangeEvent.getTimestamp());
                            String previousPsStatus = EventBL.GetNewDutyStatus(previousPs);
                            if (previousPsStatus.equals("PS")) {
                                double offDuty = 0;

                                // Up to 2 hours of it become off duty. Example: onDuty 3.0 gives
                                // offDuty 2, leaves 1.0 on and a run of 2. onDuty 1.5 gives
                                // offDuty 1.5 and leaves 0 on, so the run is continued from the
                                // personal conveyance event.
                                if (beforeDutyStatusChangeEvent.getOnDuty() > 0) {
                                    if (beforeDutyStatusChangeEvent.getOnDuty() > 2) {
                                        offDuty = 2;
                                    } else {
                                        offDuty = beforeDutyStatusChangeEvent.getOnDuty();
                                    }
                                    double onDuty = beforeDutyStatusChangeEvent.getOnDuty() - offDuty;
                                    beforeDutyStatusChangeEvent.setOnDuty(onDuty);
                                    beforeDutyStatusChangeEvent.setOnAcum(0);
                                    beforeDutyStatusChangeEvent.setRightOffDuty(offDuty);
                                    if (onDuty == 0) {
                                        beforeDutyStatusChangeEvent.setOffAcumUSA(previousPs.getOffAcumUSA() + beforeDutyStatusChangeEvent.getDurationTime());
                                    } else {
                                        beforeDutyStatusChangeEvent.setOffAcumUSA(offDuty);
                                    }
                                    // The changed sleeper event is saved and queued for transfer
                                    // right away, since it is not stored again later in this
                                    // method.
                                    EventBL.UpdateEvent(beforeDutyStatusChangeEvent);
                                    EventBL.AddEventToTransfer(beforeDutyStatusChangeEvent, Core.TransferMotive.ADD_EVENT.ordinal());
                                    // The reclassified hours are taken off the cycle total only
                                    // when that keeps the total at zero or above.
                                    if (offDuty <= driverAcum.getOnCycleAcum()) {
                                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() - offDuty);
                                    }
                                }
                            }
                        }

                        // The sleeper segment extends the off-duty run and is recorded as this
                        // event's off-duty time.
                        actualDutyStatusChangeEvent.setOffAcumUSA(beforeDutyStatusChangeEvent.getOffAcumUSA() + timeDifference);
                        actualDutyStatusChangeEvent.setOffAcum(timeDifference);
                        actualDutyStatusChangeEvent.setOffDuty(timeDifference);
                        if (actualDutyStatusChangeEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, actualDutyStatusChangeEvent, beforeDutyStatusChangeEvent);
                            UpdateAcum(actualDutyStatusChangeEvent, 0, 0, 2, timeDifference, 0, 0);
                        } else {
                            driverAcum = adjustCycle(driver);
                            ShiftReset(actualDutyStatusChangeEvent, beforeDutyStatusChangeEvent, driver);
                            // When no shift reset happened, normalSB handles 7-hour sleeper
                            // periods and 2-hour off-duty splits.
                            if (actualDutyStatusChangeEvent.getResetType() != 1) {
                                normalSB(actualDutyStatusChangeEvent, beforeDutyStatusChangeEvent, timeDifference,
                                        actualDutyStatusChangeEvent.getOffAcumUSA(), driver, violations);
                            }
                        }
                        break;
                }
                // These run for every status, after the branch above has set the event's totals
                // and the off-duty run they read.
                setLast30BreakTimestamp(actualDutyStatusChangeEvent, beforeDutyStatusChangeEvent);
                setAdverseConditions(actualDutyStatusChangeEvent, beforeDutyStatusChangeEvent, driver);
                // A change into driving is checked for limits already reached at the moment
                // driving starts.
                if (actualEventDutyStatus.equals("D")) {
                    CheckViolationsForNewStatusDriving(actualDutyStatusChangeEvent, beforeDutyStatusChangeEvent, driver, violations);
                }
            }
            // The driver is saved before the event because the reset helpers may have cleared its
            // adverse flag in memory.
            DriverBL.UpdateDriver(driver);
            // The stored event id is written back onto the event before it is queued for transfer,
            // so the queued copy carries it.
            actualDutyStatusChangeEvent.setHosHeaderId(EventBL.AddEvent(actualDutyStatusChangeEvent));
            EventBL.AddEventToTransfer(actualDutyStatusChangeEvent, transferMotive);
            // Each violation in the list returned by ViolationBL.RemoveRepeatedViolations gets a
            // local id and is queued for transfer.
            List<Violation> violationsToDelete = ViolationBL.RemoveRepeatedViolations(violations);
            for (Violation violation : violationsToDelete) {
                violation.setLocalViolationId(ViolationBL.AddViolation(violation));
                ViolationBL.AddViolationToTransfer(violation);
            }
            // Final save of the accumulator, including flag changes from checks that do not
            // persist on their own.
            DriverAcumBL.UpdateDriverAcum(driverAcum);
        }
        catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerUSA.UpdateValuesForNewDutyStatusChange: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        ApolloLogger.getInstance().d(TAG, "Outside UpdateValuesForDutyStatusChange driver: " + new Gson().toJson(driver) +
                " actualDuty: " + new Gson().toJson(actualDutyStatusChangeEvent) + " beforeDuty: " + new Gson().toJson(beforeDutyStatusChangeEvent) +
                " eventInformation: " + new Gson().toJson(eventInformation));
        return driverAcum;
    } //UpdateValuesForDutyStatusChange

    /**
     * Reports the on-duty shift limit when its crossing time, the shift start plus the limit in
     * seconds, lies strictly inside the segment that just ended. Despite its name, shiftTotalHours
     * holds seconds, so the computed start works out to shiftStart + v. Example: shift start S
     * with a 14-hour amount gives S + 50400.
     */
    private static boolean addViolationShiftOnDuty(Event actualEvent, Event beforeEvent, List<Violation> violations, long nowTimestampUTC, boolean driverAcumModified, int onDutyShiftViolationCode, int shiftAmount, double v) {
        double shiftTotalHours;
        // After an 8-hour sleeper period has been recorded, the window is extended by that sleeper
        // duration. Example: 14 h plus 8.0 h gives 79200 s after the shift start.
        if (driverAcum.getSb8H() == 1) {
            v += driverAcum.getSbSplitDuration() * 3600.0;
        }
        boolean valid;
        // Both bounds are strict, so a crossing exactly at either event time is not reported.
        if (driverAcum.getShiftStartTimestamp() + v > beforeEvent.getTimestamp() && driverAcum.getShiftStartTimestamp() + v < actualEvent.getTimestamp()) {
            valid = true;
        } else {
            valid = false;
        }
        if (valid) {
            shiftTotalHours = (actualEvent.getTimestamp() - driverAcum.getShiftStartTimestamp() - v);
            long violationStartTimestamp = (long) (actualEvent.getTimestamp() - shiftTotalHours);

            if (violationStartTimestamp <= nowTimestampUTC) {
                Violation violation = new Violation(actualEvent.getHosDriverId(), beforeEvent.getTimestamp(),
                        violationStartTimestamp, onDutyShiftViolationCode, String.valueOf(shiftAmount) + "-Hours Shift OnDuty Limit");
                ApolloLogger.getInstance().d(TAG, "In addViolationShiftOnDuty 1 Triggered violation: " + String.valueOf(shiftAmount) + "-Hours Shift OnDuty Limit" + new Gson().toJson(violation));
                driverAcum.setVioOnShift(1);
                driverAcumModified = true;
                violations.add(violation);
            }
        }
        return driverAcumModified;
    }

    /**
     * Moves the cycle start forward when EventManagerUtil.GetDaysCycleTimestamp gives a later
     * date, then recounts on-duty hours from stored events since the start. The recount is adopted
     * only when it is nonzero and not below the current total, so the total never shrinks here
     * except when the start moves. The accumulator is persisted, and exceptions are swallowed.
     */
    private static DriverAcum adjustCycle(Driver driver) {
        try {
            if (driverAcum != null && driver != null) {
                long newCycleStartDateUTC = 0;

                newCycleStartDateUTC = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());

                // A start that moves forward drops the old total before the recount, so the
                // recount is compared against zero.
                if (newCycleStartDateUTC > driverAcum.getCycleStartTimestamp()) {
                    driverAcum.setCycleStartTimestamp(newCycleStartDateUTC);
                    driverAcum.setOnCycleAcum(0);
                } else {
                    newCycleStartDateUTC = driverAcum.getCycleStartTimestamp();
                }

                //Get on-duty cycle hours
                double newCycleAcum = getOnDutyCycle(driver.getHosDriverId(),
                        newCycleStartDateUTC, 0);

                // Example: a current total of 30.0 and a recount of 28.5 keep 30.0; a recount of
                // 31.0 replaces it.
                if (newCycleAcum != 0 && !(newCycleAcum < driverAcum.getOnCycleAcum())) {
                    driverAcum.setOnCycleAcum(newCycleAcum);
                }

                // Update DriverAcum
                DriverAcumBL.UpdateDriverAcum(driverAcum);
            }
        } catch (Exception e) {
        }
        return driverAcum;
    }

    /**
     * Same cycle adjustment as adjustCycle but on the accumulator passed in; the parameter hides
     * the static field. It does nothing unless the cycle start moves forward, and it persists only
     * in that case. Exceptions are swallowed.
     */
    public static void checkAdjustCycle(DriverAcum driverAcum, Driver driver){
        if (driverAcum != null && driver != null) {
            try {
                long newCycleStartDateUTC = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());
                if (newCycleStartDateUTC > driverAcum.getCycleStartTimestamp()){
                    // Zeroing before the recount means any nonzero recount is adopted; the new
                    // start is stored after the recount.
                    driverAcum.setOnCycleAcum(0);
                    double newCycleAcum = getOnDutyCycle(driver.getHosDriverId(), newCycleStartDateUTC, 0);
                    if (newCycleAcum != 0 && !(newCycleAcum < driverAcum.getOnCycleAcum())) {
                        driverAcum.setOnCycleAcum(newCycleAcum);
                    }

                    driverAcum.setCycleStartTimestamp(newCycleStartDateUTC);

                    DriverAcumBL.UpdateDriverAcum(driverAcum);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Repeats the 30-minute break test from CheckViolationsForOldStatusDriving on the static
     * accumulator without raising a violation. It returns true only when more than 8 hours have
     * passed since the last break and more than 8 driving hours have built up since it; an
     * exception gives false.
     */
    private static boolean existVioBreak(Event actualEvent) {
        try {
            if (driverAcum.getVioBreak() == 0) {
                double timeFromLastBreak = (actualEvent.getTimestamp() - driverAcum.getLastBreakTimestamp()) / 3600.0;
                if (timeFromLastBreak > 8.0) {
                    Event lastBreakEvent = EventBL.GetEvent(actualEvent.getHosDriverId(), driverAcum.getLastBreakTimestamp());
                    if (lastBreakEvent != null) {
                        double drivingTimeFromLastBreak = actualEvent.getdAcum() - lastBreakEvent.getdAcum();
                        if (drivingTimeFromLastBreak > 8.0) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Sums hours spent in ON, D or YM status between startTimestamp and endTimestamp, where an end
     * of 0 means open-ended. It returns 0 when the start is not positive, when it is not before a
     * nonzero end, or on an exception.
     */
    public static double getOnDutyCycle(int driverId, long startTimestamp, long endTimestamp) {
        double onDuty8D = 0;
        if (startTimestamp > 0 && (endTimestamp == 0 || !(startTimestamp >= endTimestamp))) {
            try {
                List<Event> eventList = EventBL.GetEventsByTimestamps(driverId, startTimestamp, endTimestamp);
                Double onDuty = 0.0;
                Event lastDriverStatusEvent = null;
                // Each event closes the segment opened by the one before it in list order. Time
                // after the last event in the list is not counted.
                for (Event driverStatusEvent : eventList) {
                    // Events at or before the start never close a segment; they only become the
                    // previous event for the next one.
                    if (driverStatusEvent.getTimestamp() > startTimestamp) {
                        if (lastDriverStatusEvent == null) {
                            lastDriverStatusEvent = EventBL.GetBefore(driverId, driverStatusEvent.getTimestamp());
                        }
                        // With no earlier event at all, the status before the window is taken to
                        // be OFF, which adds nothing.
                        if (lastDriverStatusEvent == null) {
                            lastDriverStatusEvent = new Event();
                            lastDriverStatusEvent.setNewDriverStatus("OFF");
                        }
                        String statusCode = EventBL.GetNewDutyStatus(lastDriverStatusEvent);
                        // Automatic driving events marked as errors are left out even though their
                        // status is driving.
                        if (("ON".equals(statusCode) || "D".equals(statusCode) || "YM".equals(statusCode)) && !EventBL.isAutomaticDrivingEventMarkedAsError(lastDriverStatusEvent)) {
                            if (lastDriverStatusEvent.getTimestamp() >= startTimestamp) {
                                long timeDifference = driverStatusEvent.getTimestamp() - lastDriverStatusEvent.getTimestamp();
                                onDuty += timeDifference / 3600.0;
                            } else if (lastDriverStatusEvent.getTimestamp() < startTimestamp) {
                                long timeDifference = driverStatusEvent.getTimestamp() - startTimestamp;
                                onDuty += timeDifference / 3600.0;
                            }
                        }
                    }
                    // Set unconditionally, so after the first event the lookup through
                    // EventBL.GetBefore is no longer needed.
                    lastDriverStatusEvent = driverStatusEvent;
                }
                onDuty8D = onDuty;
            } catch (Exception ex) {
            }
        }
        return onDuty8D;
    }

    /**
     * Finishes a sleeper segment that did not reset the shift. A segment of 7 hours or more can
     * split the shift with an earlier off-duty period and records itself as the 8-hour sleeper
     * part. A shorter segment can pair an off-duty run of 2 hours or more with an earlier sleeper
     * event, and otherwise counts as on-duty time toward the shift window. The event's totals are
     * written at the end.
     */
    private static void normalSB(Event actualDutyStatusChangeEvent, Event beforeDutyStatusChangeEvent, double timeDifference, double offAcum, Driver driver, List<Violation> violations) {
        double onAcum = beforeDutyStatusChangeEvent.getOnAcum();
        double dAcum = beforeDutyStatusChangeEvent.getdAcum();
        double onShift = driverAcum.getOnShiftAcum();
        Event splitEvent = null;
        // The 7-hour test uses the raw segment length, before any exemption.
        if (timeDifference >= 7) {
            // The search covers events from the current shift start up to the start of this
            // sleeper segment.
            List<Event> offDurationEvents = EventBL.GetEventsByTimestamps(actualDutyStatusChangeEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp(), beforeDutyStatusChangeEvent.getTimestamp());
            double last8Hours = timeDifference;
            splitEvent = SplitManagerBL.checkOffTimeEventForSplit(driverAcum.getShiftStartTimestamp(), last8Hours, offDurationEvents);
            if (splitEvent != null) {
                // When the pairing event differs from the current shift start, the shift moves
                // there and its on-duty and driving totals are removed from the shift figures and
                // from this event's totals. Violations timed from the old start are then
                // withdrawn.
                if (splitEvent.getTimestamp() != driverAcum.getShiftStartTimestamp()) {
                    driverAcum.setShiftStartTimestamp(splitEvent.getTimestamp());
                    driverAcum.setOnShiftAcum(onShift - splitEvent.getOnAcum());
                    driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - splitEvent.getdAcum());
                    onAcum = onAcum - splitEvent.getOnAcum();
                    dAcum = dAcum - splitEvent.getdAcum();
                    resetViolations(actualDutyStatusChangeEvent, violations, driver, beforeDutyStatusChangeEvent.getTimestamp());
                }
            }
            // Recorded whether or not a split was found; addViolationShiftOnDuty later widens the
            // on-duty window by this duration.
            driverAcum.setSb8H(1);
            driverAcum.setSbSplitDuration(last8Hours);
            driverAcum.setSbSplitTimestamp(actualDutyStatusChangeEvent.getTimestamp());
        } else {
            // Same off-duty split search as in the OFF branch of UpdateValuesForDutyStatusChange,
            // with the window ending where the current off-duty run began.
            if (actualDutyStatusChangeEvent.getOffAcumUSA() >= 2) {
                driverAcum.setOffSplit(1);
                driverAcum.setOffSplitTimestamp(actualDutyStatusChangeEvent.getTimestamp());
                Event lastShift = EventBL.GetEvent(actualDutyStatusChangeEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp());
                long startDate = 0;
                if (lastShift != null) {
                    startDate = driverAcum.getShiftStartTimestamp() - (long) (lastShift.getOffAcumUSA() * 3600);
                } else {
                    startDate = driverAcum.getShiftStartTimestamp();
                }
                long endDate = actualDutyStatusChangeEvent.getTimestamp() - (long) (actualDutyStatusChangeEvent.getOffAcumUSA() * 3600);

                List<Event> listEventsSplit = EventBL.GetEventsByTimestamps(actualDutyStatusChangeEvent.getHosDriverId(), startDate, endDate);
                splitEvent = SplitManagerBL.checkSBEventForSplit(actualDutyStatusChangeEvent.getOffAcumUSA(), listEventsSplit);
                // The shift is moved only when the previous event's run was still under 2 hours,
                // so it happens once per run.
                if (splitEvent != null && beforeDutyStatusChangeEvent.getOffAcumUSA() < 2) {
                    // A paired event inside the shift takes its own on-duty total plus the run so
                    // far off the totals, along with its driving total; otherwise only the run so
                    // far is removed.
                    if (splitEvent.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
                        double splitDurationPrev = splitEvent.getOnAcum() + beforeDutyStatusChangeEvent.getOffAcumUSA();
                        double dAcumNew = dAcum - splitEvent.getdAcum();
                        double onAcumPrev = onAcum - splitDurationPrev;
                        driverAcum.setOnShiftAcum(onShift - splitDurationPrev);
                        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - splitEvent.getdAcum());
                        onAcum = onAcumPrev;
                        dAcum = dAcumNew;
                    } else {
                        // In this case the shift moves back to the paired event while the driving
                        // totals stay as they are.
                        double onAcumPrev = onAcum - beforeDutyStatusChangeEvent.getOffAcumUSA();
                        driverAcum.setOnShiftAcum(onShift - beforeDutyStatusChangeEvent.getOffAcumUSA());
                        onAcum = onAcumPrev;
                    }
                    driverAcum.setShiftStartTimestamp(splitEvent.getTimestamp());
                    driverAcum.setSb8H(0);
                    driverAcum.setSbSplitTimestamp(0);
                    driverAcum.setSbSplitDuration(0);
                    // endDate limits how far EventManagerUtil.UpdateEventsForDutyStatusChange
                    // recalculates after withdrawing violations.
                    resetViolations(actualDutyStatusChangeEvent, violations, driver, endDate);
                }
            }
        }
        /*******************************************************************************************************************/
        if (splitEvent == null && timeDifference < 7) {
            // A short sleeper segment with no split is counted as on-duty time net of the
            // exemption. A segment of 7 hours or more never adds on-duty time here.
            double timeWithExemption = Math.abs(timeDifference - EventBL.GetAmountExemption(beforeDutyStatusChangeEvent, actualDutyStatusChangeEvent, driver));
            onAcum = onAcum + timeWithExemption;
            driverAcum.setOnShiftAcum(onShift + timeWithExemption);
        }
        /*******************************************************************************************************************/
        UpdateAcum(actualDutyStatusChangeEvent, onAcum, dAcum, 0, timeDifference, 0, 0);
    } //normalSB

    /**
     * Withdraws break, driving-shift and on-duty-shift violations dated at or after the shift
     * start, which the caller has just moved. It removes them from the in-memory list, deletes
     * stored ones locally while queuing a delete transfer for each, and recalculates when limits
     * are still exceeded. Exceptions are swallowed.
     */
    private static void resetViolations(Event actualDutyStatusChangeEvent, List<Violation> violations, Driver driver, long timestampEnd) {
        try {
            List<Integer> violationCodes = new ArrayList<>();
            // The three violation codes come from EventManagerUtil for the driver's ruleset; cycle
            // violations are never withdrawn here.
            int resetBreakViolationCode = EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet());
            int drvViolationCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
            int onDutyViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
            violationCodes.add(resetBreakViolationCode);
            violationCodes.add(drvViolationCode);
            violationCodes.add(onDutyViolationCode);
            List<Violation> violationsForDelete = new ArrayList<>();
            if(violations != null && violations.size() != 0){
                for (int i = 0; i < violations.size(); i++) {
                    Violation violation = violations.get(i);
                    if (violationCodes.contains(violation.getViolationCode())) {
                        // Violations dated before the new shift start belong to the earlier part
                        // of the shift and are kept.
                        if (violation.getViolationTimestamp() >= driverAcum.getShiftStartTimestamp()) {
                            violationsForDelete.add(violations.get(i));
                        }
                    }
                }
                // Collected first and removed afterwards, because removing while indexing through
                // the list would skip elements.
                violations.removeAll(violationsForDelete);
            }
            List<Violation> violationsDB = ViolationBL.GetViolationsByTimestamp(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp());
            if (violationsDB != null && violationsDB.size() > 0) {
                for (int i = 0; i < violationsDB.size(); i++) {
                    Violation violation = violationsDB.get(i);
                    if (violationCodes.contains(violation.getViolationCode())) {
                        String violationJson = "";
                        // A violation with server id 0 is sent in full; one with an id is sent as
                        // a ViolationResponse carrying only that id.
                        if (violation.getHosViolationId() == 0) {
                            violationJson = new Gson().toJson(violation);
                        } else {
                            ViolationResponse violationResponse = new ViolationResponse();
                            violationResponse.setHosViolationId(violation.getHosViolationId());
                            violationJson = new Gson().toJson(violationResponse);
                        }
                        Transfer transferToDeleteViolationByTimestamp = new Transfer();
                        transferToDeleteViolationByTimestamp.setData(violationJson);
                        transferToDeleteViolationByTimestamp.setHosDriverId(driver.getHosDriverId());
                        transferToDeleteViolationByTimestamp.setMotive(Core.TransferMotive.DELETE_VIOLATIONS_BY_CODE.ordinal());
                        TransferBL.AddTransferToTransfer(transferToDeleteViolationByTimestamp);
                        // Local deletion happens after the delete transfer is queued, so the
                        // queued data was built from the stored record.
                        ViolationBL.DeleteViolationsByLocalId(violation.getLocalViolationId());
                    }
                }
            }
            // A recalculation is run only when something was taken from the in-memory list and the
            // driving total is over 8 hours or the on-duty total is above the shift limit.
            if(violationsForDelete.size() > 0){
                int amount = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), actualDutyStatusChangeEvent.getAdverseConditions()), driver.getShortHaulEnabled() == 1);
                if(driverAcum.getDrvShiftAcum() > 8 || amount < driverAcum.getOnShiftAcum()){
                    EventManagerUtil.UpdateEventsForDutyStatusChange(driver, driverAcum, violations, timestampEnd);
                }
            }
        } catch (Exception ex) {
        }
    } //resetViolations

    /**
     * For the listed rulesets, the actual event is marked adverse when the driver has the flag and
     * shift driving (this segment included) reaches the normal driving limit. The before event is
     * re-marked and queued only if it already had it.
     */
    private static void setAdverseConditions(Event actualEvent, Event beforeEvent, Driver driver) {
        if (Utils.isUSA(driver.getRuleSet()) || Utils.isFlorida(driver.getRuleSet()) || Utils.isMichigan(driver.getRuleSet())
                || Utils.isWisconsin(driver.getRuleSet()) || Utils.isUS7DaysSalesPerson(driver.getRuleSet())
                || Utils.isUS8DaysSalesPerson(driver.getRuleSet()) || Utils.isMaryland7DaysPropertyCarrying(driver.getRuleSet())
                || Utils.isMaryland8DaysPropertyCarrying(driver.getRuleSet())) {

            if (driver.getAdverseConditions() >= 1) {
                double dAcumAmount = driverAcum.getDrvShiftAcum();
                // Passing false asks for the limit without the adverse extension, so marking
                // starts once the normal limit is reached.
                int drivingShiftHoursAmount = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, false);
                if (dAcumAmount >= drivingShiftHoursAmount) {
                    // The actual event is only changed in memory here;
                    // UpdateValuesForDutyStatusChange stores it afterwards.
                    actualEvent.setAdverseConditions(EventManagerUtil.enableAdverseCondition(driver.getRuleSet(), actualEvent.getAdverseConditions()));
                    if (EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), beforeEvent.getAdverseConditions())) {
                        beforeEvent.setAdverseConditions(EventManagerUtil.enableAdverseCondition(driver.getRuleSet(), beforeEvent.getAdverseConditions()));
                        EventBL.UpdateEvent(beforeEvent);
                        EventBL.AddEventToTransfer(beforeEvent, Core.TransferMotive.ADD_EVENT.ordinal());
                    }
                }
            }
        }
    } //setAdverseConditions

    /**
     * Keeps the last-break marker used by the 30-minute break rule. The marker moves to the actual
     * event when the segment just ended continues a break, or when it qualifies as a break of at
     * least half an hour; a qualifying break also clears the break violation flag.
     */
    private static void setLast30BreakTimestamp(Event actualEvent, Event beforeEvent) {
        // Already at this event, so repeated processing of the same event makes no change.
        if (actualEvent.getTimestamp() == driverAcum.getLastBreakTimestamp()) {
            return;
        } else {
            // A previous event with event type 1 and event code 3 leaves the marker unchanged.
            if (beforeEvent.getEventType() == 1 && beforeEvent.getEventCode() == 3) {
                return;
            }
            // When the segment starts at the current break marker, the break continues and the
            // marker moves forward without the half-hour test.
            if (beforeEvent.getTimestamp() == driverAcum.getLastBreakTimestamp()) {
                driverAcum.setLastBreakTimestamp(actualEvent.getTimestamp());
            } else {
                boolean saveEvent = false;
                Header nextToDrivingHeader = null;
                // 0.5 hours is 30 minutes. The segment's own duration or the off-duty run ending
                // at this event can satisfy it.
                if (actualEvent.getDurationTime() >= 0.5 || actualEvent.getOffAcumUSA() >= 0.5) {
                    saveEvent = true;
                } else {
                    // Otherwise the half hour is measured from the header that
                    // EventBL.getNextToFirstPreviousDriving returns for the span from the shift
                    // start to this event.
                    nextToDrivingHeader = EventBL.getNextToFirstPreviousDriving(actualEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp(), actualEvent.getTimestamp());
                    if (nextToDrivingHeader != null) {
                        double hoursFromLastEvent = (actualEvent.getTimestamp() - nextToDrivingHeader.getTimestamp()) / 3600.0;
                        if (hoursFromLastEvent >= 0.5) {
                            saveEvent = true;
                        }
                    }
                }
                // Only a qualifying break resets the violation flag, so a new break violation can
                // be raised once 8 more driving hours build up.
                if (saveEvent) {
                    driverAcum.setLastBreakTimestamp(actualEvent.getTimestamp());
                    driverAcum.setVioBreak(0);
                }
            }
        }
    } //setLast30BreakTimestamp
} //EventManagerUSA
