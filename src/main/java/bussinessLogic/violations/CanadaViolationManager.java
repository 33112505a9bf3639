/*
 * Projects when a driver working under Canadian hours-of-service rules will next break a limit,
 * using the last duty-status event and the accumulator totals. Both public methods first work out
 * the current status, the current epoch second and the hours since that event. While the driver is
 * off duty, they also add that elapsed time to the off-duty totals and decide whether a shift or
 * cycle reset has been reached; these flags decide which builders run. Each private builder
 * returns a Violation stamped with a projected epoch second later than now, or null.
 * getNextViolation keeps the earliest of these, and getNextViolations keeps them all.
 */
package bussinessLogic.violations;

import apollo.hos.R;

import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.rulesets.canada.DayEventDynamicManagerCanada;
import bussinessLogic.rulesets.canada.EventManagerCanada;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;

import services.ApolloLogger;

import utils.MyApplication;

/**
 * Implements ViolationManager. Each limit's deadline is found by adding the hours still allowed to
 * a reference time, usually now, and rejecting any deadline that is not later than now.
 */
public class CanadaViolationManager implements ViolationManager {

    private static final String TAG = "CanadaViolationManager";

    /**
     * Runs every applicable builder in a fixed order and keeps the candidate with the smallest
     * violation timestamp. It returns null when no builder finds a deadline after now. The driver
     * must be non-null, because its jurisdiction code is read before any builder runs.
     */
    @Override
    public Violation getNextViolation(Driver driver, Event actualEvent, DriverAcum driverAcum,
                                      int ruleSet, int drivingShiftHours, int onDutyShiftHours, int onDutyCycleHours,
                                      int drivingDailyHours, int onDutyDailyHours, double amountExemption) {
        ApolloLogger.getInstance().d(TAG, "getNextViolation: driver:" + new Gson().toJson(driver)
                + " actualEvent: " + new Gson().toJson(actualEvent)
                + " driverAcum: " + new Gson().toJson(driverAcum) + " ruleSet: " + ruleSet
                + " drivingShiftHours: " + drivingShiftHours
                + " onDutyShiftHours: " + onDutyShiftHours
                + " onDutyCycleHours: " + onDutyCycleHours
                + " drivingDailyHours : " + drivingDailyHours
                + " amountExemption: " + amountExemption);

        Violation event = null;

        String status = EventBL.GetNewDutyStatus(actualEvent);
        // Epoch seconds, the same unit as event and accumulator timestamps.
        long now = System.currentTimeMillis() / 1000;

        // Hours since the last event, as a fraction; for example, an event 5400 seconds ago gives
        // 1.5.
        double timeFromLastEvent = (now - actualEvent.getTimestamp()) / (60.0 * 60);
        // Off-duty hours carried by the event for this rule set; elapsed time is added below only
        // while the driver is still off duty.
        double offDutyAmount = EventManagerUtil.getOffDutyDuration(ruleSet, actualEvent);
        double offDailyHours = driverAcum.getOffDailyAcum();

        // OFF, PU and SB count as off duty; D and every other status are treated as on duty by the
        // builders.
        boolean isOffDuty = status.equals("OFF") || status.equals("PU") || status.equals("SB");
        boolean shiftReset = false;
        boolean cycleReset = false;

        // The open off-duty period keeps growing until now, so the reset checks use the running
        // total. For example, if getShiftResetHours returned 8 and the event carried 6.5 hours, 2
        // hours since the event gives 8.5, and the shift counts as reset.
        if (isOffDuty) {
            offDutyAmount += timeFromLastEvent;
            offDailyHours += timeFromLastEvent;

            double shiftResetHours = EventManagerUtil.getShiftResetHours(ruleSet);
            shiftReset = offDutyAmount >= shiftResetHours;

            double cycleResetHours = EventManagerUtil.getCycleResetHours(ruleSet, driverAcum);
            cycleReset = offDutyAmount >= cycleResetHours;
        }

        // The first candidate seeds the result directly; each later one replaces it only if it
        // comes strictly earlier, so on a tie the builder that ran first wins.
        Violation trigger = buildNextDailyDrivingViolation(driverAcum, status, actualEvent.getTimestamp(), timeFromLastEvent, now, drivingDailyHours, ruleSet, driver.getJurisdictionCode(), amountExemption);

        if (trigger != null) {
            event = trigger;
        }

        trigger = buildNextOnDutyDailyViolation(driverAcum, status, actualEvent.getTimestamp(), timeFromLastEvent, now, onDutyDailyHours, ruleSet, amountExemption);

        if (trigger != null) {
            if (event == null || trigger.getViolationTimestamp() < event.getViolationTimestamp()) {
                event = trigger;
            }
        }

        // After a shift reset the shift totals no longer apply, so the three shift-level limits
        // are not projected.
        if (!shiftReset) {
            trigger = buildNextShiftDrivingViolation(driverAcum, status, timeFromLastEvent, now, drivingShiftHours, ruleSet, amountExemption);

            if (trigger != null) {
                if (event == null || trigger.getViolationTimestamp() < event.getViolationTimestamp()) {
                    event = trigger;
                }
            }

            trigger = buildNextShiftOnDutyViolation(driverAcum, status, timeFromLastEvent, now, onDutyShiftHours, ruleSet, amountExemption);

            if (trigger != null) {
                if (event == null || trigger.getViolationTimestamp() < event.getViolationTimestamp()) {
                    event = trigger;
                }
            }

            trigger = buildNextShiftViolation(actualEvent, driverAcum, now,
                    ruleSet, status, driver, amountExemption);
            if (trigger != null) {
                if (event == null || trigger.getViolationTimestamp() < event.getViolationTimestamp()) {
                    event = trigger;
                }
            }
        }

        // Only rule set 6 is checked here, and only while the event's off accumulator plus the
        // open elapsed time is still under 24 hours.
        if (ruleSet == 6 && actualEvent.getOffAcum() + timeFromLastEvent < 24) {
            trigger = buildNextOnDutyViolationWithoutBreak(driverAcum, now, status, timeFromLastEvent, amountExemption, driver);

            if (trigger != null) {
                if (event == null || trigger.getViolationTimestamp() < event.getViolationTimestamp()) {
                    event = trigger;
                }
            }
        }

        // Once off-duty time reaches the cycle reset threshold, no cycle deadline is projected.
        if (!cycleReset) {
            trigger = buildNextOnDutyCycleViolation(driverAcum, actualEvent.getTimestamp(), now, onDutyCycleHours, ruleSet, status, amountExemption);

            if (trigger != null) {
                if (event == null || trigger.getViolationTimestamp() < event.getViolationTimestamp()) {
                    event = trigger;
                }
            }
        }

        // Always evaluated; offDailyHours already includes the open off-duty time when the driver
        // is off duty.
        trigger = buildNextOffDailyTimeViolation(driverAcum, actualEvent, timeFromLastEvent, now, offDailyHours, driver);

        if (trigger != null) {
            if (event == null || trigger.getViolationTimestamp() < event.getViolationTimestamp()) {
                event = trigger;
            }
        }

        // Only on deferral day 2 while on duty, with no daily 10-hour off period recorded and some
        // deferred off time still owed.
        if (driverAcum.getDeferralDay() == 2 && !isOffDuty && driverAcum.getOff10HDaily() == 0 && driverAcum.getOffDutyTimeDeferred() > 0) {

            trigger = buildDeferralTimeViolation(driverAcum, actualEvent, timeFromLastEvent, now, offDailyHours, driver);

            if (trigger != null) {
                if (event == null || trigger.getViolationTimestamp() < event.getViolationTimestamp())
                    event = trigger;
            }
        }

        // Needs a recorded 24-hour off timestamp and vio24Off still zero. offDutyAmount, which
        // includes any open off-duty time, is passed as the builder's off-hours argument.
        if (driverAcum.getVio24Off() == 0 && driverAcum.getOff24HTimestamp() > 0) {

            trigger = buildNext24HOffDailyTimeViolation(driverAcum, now, offDutyAmount, driver, amountExemption);

            if (trigger != null) {
                if (event == null || trigger.getViolationTimestamp() < event.getViolationTimestamp())
                    event = trigger;
            }
        }

        ApolloLogger.getInstance().d(TAG, "Returning stored violation: " + event);
        return event;
    }

    /**
     * Returns every candidate found, in builder order and unsorted. The list is empty when none
     * lies after now.
     */
    @Override
    public List<Violation> getNextViolations(Driver driver, Event actualEvent, DriverAcum driverAcum,
                                             int ruleSet, int drivingShiftHours, int onDutyShiftHours, int onDutyCycleHours,
                                             int drivingDailyHours, int onDutyDailyHours, double amountExemption) {
        ApolloLogger.getInstance().d(TAG, "getNextViolations: driver:" + new Gson().toJson(driver)
                + " actualEvent: " + new Gson().toJson(actualEvent)
                + " driverAcum: " + new Gson().toJson(driverAcum) + " ruleSet: " + ruleSet
                + " drivingShiftHours: " + drivingShiftHours
                + " onDutyShiftHours: " + onDutyShiftHours
                + " onDutyCycleHours: " + onDutyCycleHours
                + " drivingDailyHours : " + drivingDailyHours
                + " amountExemption: " + amountExemption);
        // Uses the same inputs, reset flags and gating as getNextViolation, but appends each
        // non-null candidate instead of keeping only the earliest.
        List<Violation> violationList = new ArrayList<>();

        String status = EventBL.GetNewDutyStatus(actualEvent);
        long now = System.currentTimeMillis() / 1000;

        double timeFromLastEvent = (now - actualEvent.getTimestamp()) / (60.0 * 60);
        double offDutyAmount = EventManagerUtil.getOffDutyDuration(ruleSet, actualEvent);
        double offDailyHours = driverAcum.getOffDailyAcum();

        boolean isOffDuty = status.equals("OFF") || status.equals("PU") || status.equals("SB");
        boolean shiftReset = false;
        boolean cycleReset = false;

        if (isOffDuty) {
            offDutyAmount += timeFromLastEvent;
            offDailyHours += timeFromLastEvent;

            double shiftResetHours = EventManagerUtil.getShiftResetHours(ruleSet);
            shiftReset = offDutyAmount >= shiftResetHours;

            double cycleResetHours = EventManagerUtil.getCycleResetHours(ruleSet, driverAcum);
            cycleReset = offDutyAmount >= cycleResetHours;
        }

        Violation trigger = buildNextDailyDrivingViolation(driverAcum, status, actualEvent.getTimestamp(), timeFromLastEvent, now, drivingDailyHours, ruleSet, driver.getJurisdictionCode(), amountExemption);

        if (trigger != null) {
            violationList.add(trigger);
        }

        trigger = buildNextOnDutyDailyViolation(driverAcum, status, actualEvent.getTimestamp(), timeFromLastEvent, now, onDutyDailyHours, ruleSet, amountExemption);

        if (trigger != null) {
            violationList.add(trigger);
        }

        if (!shiftReset) {
            trigger = buildNextShiftDrivingViolation(driverAcum, status, timeFromLastEvent, now, drivingShiftHours, ruleSet, amountExemption);

            if (trigger != null) {
                violationList.add(trigger);
            }

            trigger = buildNextShiftOnDutyViolation(driverAcum, status, timeFromLastEvent, now, onDutyShiftHours, ruleSet, amountExemption);

            if (trigger != null) {
                violationList.add(trigger);
            }

            trigger = buildNextShiftViolation(actualEvent, driverAcum, now,
                    ruleSet, status, driver, amountExemption);
            if (trigger != null) {
                violationList.add(trigger);
            }
        }

        if (ruleSet == 6 && actualEvent.getOffAcum() + timeFromLastEvent < 24) {
            trigger = buildNextOnDutyViolationWithoutBreak(driverAcum, now, status, timeFromLastEvent, amountExemption, driver);

            if (trigger != null) {
                violationList.add(trigger);
            }
        }

        if (!cycleReset) {
            trigger = buildNextOnDutyCycleViolation(driverAcum, actualEvent.getTimestamp(), now, onDutyCycleHours, ruleSet, status, amountExemption);

            if (trigger != null) {
                violationList.add(trigger);
            }
        }

        trigger = buildNextOffDailyTimeViolation(driverAcum, actualEvent, timeFromLastEvent, now, offDailyHours, driver);

        if (trigger != null) {
            violationList.add(trigger);
        }

        if (driverAcum.getDeferralDay() == 2 && !isOffDuty && driverAcum.getOff10HDaily() == 0 && driverAcum.getOffDutyTimeDeferred() > 0) {
            trigger = buildDeferralTimeViolation(driverAcum, actualEvent, timeFromLastEvent, now, offDailyHours, driver);

            if (trigger != null) {
                violationList.add(trigger);
            }
        }

        if (driverAcum.getVio24Off() == 0 && driverAcum.getOff24HTimestamp() > 0) {

            trigger = buildNext24HOffDailyTimeViolation(driverAcum, now, offDutyAmount, driver, amountExemption);

            if (trigger != null) {
                violationList.add(trigger);
            }
        }

        ApolloLogger.getInstance().d(TAG, "Returning stored violation: " + new Gson().toJson(violationList));
        return violationList;
    }

    /**
     * Runs only while driving and not on deferral day 1. It projects when today's driving total
     * reaches drivingDailyHours, plus the exemption hours.
     */
    private Violation buildNextDailyDrivingViolation(DriverAcum driverAcum, String currentDutyStatus,
                                                     long eventTimestamp, double timeFromLastEvent, long now, int drivingDailyHours,
                                                     int ruleSet, int jurisdictionCode, double excemptionHours) {
        Violation violation = null;

        if (driverAcum.getDeferralDay() != 1 && currentDutyStatus.equals("D")) {
            long dayStart = EventManagerCanada.GetDayStartTime(driverAcum.getDayStartTimestamp(), now);

            long startDrivingAccumulator = dayStart;
            // A positive result means the current status began before today's day start, so
            // today's driving is counted from the day start rather than taken from the
            // accumulator.
            long startDrivingAccumulatorInsideStatus = EventManagerCanada.GetStartDayInsideStatus(dayStart, eventTimestamp, now);

            // For example, with drvDailyAcum 10 and 1 hour since the event, the total is 11; with
            // a daily limit of 13, that leaves 2 hours.
            double dayElapsedHours = startDrivingAccumulatorInsideStatus > 0 ? (now - startDrivingAccumulator) / (60.0 * 60) : driverAcum.getDrvDailyAcum() + timeFromLastEvent;

            double failureTime = drivingDailyHours - dayElapsedHours;
            // Despite its name, this holds the absolute epoch second of the projected violation
            // (now + 7200 in the example above), truncated to a whole second.
            long remainingAmountOfSeconds = (long) (now + (failureTime * 3600));
            remainingAmountOfSeconds += (long) (excemptionHours * 3600);
            // A limit already reached gives a time at or before now, and no candidate is produced.
            if (remainingAmountOfSeconds > now) {
                int violationCode = EventManagerUtil.getDrivingDailyViolationCode(ruleSet, driverAcum.getDeferralDay(), jurisdictionCode);
                String messageTrigger = MyApplication.GetAppContext().getString(R.string.hours_driving_daily, drivingDailyHours);

                violation = new Violation(driverAcum.getHosDriverId(), remainingAmountOfSeconds, remainingAmountOfSeconds, violationCode, messageTrigger);
                ApolloLogger.getInstance().d(TAG, "In buildNextDailyDrivingViolation Triggered violation: " + messageTrigger + new Gson().toJson(violation));
            }

        }

        return violation;
    }

    /**
     * Zeroes the daily drive, on-duty, off-duty and sleeper accumulators of the object passed in.
     * Its only caller applies it to the clone built in buildNextOffDailyTimeViolation before
     * rebuilding that clone's off totals from the day start.
     */
    private static void ResetDay(DriverAcum driverAcum) {
        driverAcum.setDrvDailyAcum(0);
        driverAcum.setOff10HDaily(0);
        driverAcum.setOff8HDailyAcum(0);
        driverAcum.setOffDailyAcum(0);
        driverAcum.setOnDailyAcum(0);
        driverAcum.setSb10HDaily(0);
        driverAcum.setSb8H(0);
        driverAcum.setSb8HDaily(0);
        driverAcum.setSbDailyAcum(0);
        driverAcum.setOff2HDailyAcum(0);
    }

    /**
     * Projects the latest moment today by which the missing daily off-duty time must begin. The
     * day must end with the required hours off: 8 on deferral day 1, 20 on deferral day 2 and 10
     * otherwise, each with its own code and message.
     */
    private Violation buildNextOffDailyTimeViolation(DriverAcum driverAcum, Event actualEvent, double timeFromLastEvent, long now, double offDailyHours, Driver driver) {
        Violation violation = null;
        String messageTrigger = MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time);
        int violationCode;
        int dailyOffHours;

        if (driverAcum.getDeferralDay() == 1) {
            dailyOffHours = 8;
            violationCode = 16;
            messageTrigger = MyApplication.GetAppContext().getString(R.string.text_violation_deferral_day_1);
        } else if (driverAcum.getDeferralDay() == 2) {
            dailyOffHours = 20;
            violationCode = 17;
            messageTrigger = MyApplication.GetAppContext().getString(R.string.text_violation_deferral_day_2);

        } else {
            dailyOffHours = 10;
            violationCode = 15;
        }

        double failHours;
        long dayStart = EventManagerCanada.GetDayStartTime(driverAcum.getDayStartTimestamp(), now);
        // End of the current day, 24 hours after its start.
        long eodLong = dayStart + 86400;

        // Positive when the current status began before the day start; in that case the
        // accumulator mixes yesterday's time with today's, so it has to be recomputed.
        long driving = EventManagerCanada.GetStartDayInsideStatus(dayStart, actualEvent.getTimestamp(), now);
        boolean dynamicCalculationRequired = driving > 0;

        // This reads the event's new status directly, not the status derived by
        // EventBL.GetNewDutyStatus in the caller.
        if (actualEvent.getNewDriverStatus().equals("OFF") || actualEvent.getNewDriverStatus().equals("PU") || actualEvent.getNewDriverStatus().equals("SB")) {
            if (dynamicCalculationRequired) {
                // The day started inside the current off-duty status: recompute the daily off time from the day start
                DriverAcum dynamicDriverAcum = (DriverAcum) driverAcum.clone();
                dynamicDriverAcum.setDayStartTimestamp(dayStart);
                // If the day start lies after now, nothing of today has passed yet and no
                // shortfall is projected.
                if (now >= dynamicDriverAcum.getDayStartTimestamp()) {
                    double completeElapsedHours = (double) (now - dynamicDriverAcum.getDayStartTimestamp()) / 3600;
                    ResetDay(dynamicDriverAcum);
                    // Passes the part of the open status that lies before the day start (hours
                    // since the event minus hours since the day start), and the part inside today.
                    DayEventDynamicManagerCanada.updateOffVariablesInsideStartDay(actualEvent, dynamicDriverAcum, timeFromLastEvent - completeElapsedHours, completeElapsedHours);
                    // The shortfall is zero once today's recomputed off total meets the
                    // requirement.
                    failHours = dynamicDriverAcum.getOffDailyAcum() < dailyOffHours ? (double) dailyOffHours - dynamicDriverAcum.getOffDailyAcum() : 0;
                } else {
                    failHours = 0;
                }

            } else {
                failHours = offDailyHours < dailyOffHours ? (double) dailyOffHours - offDailyHours : 0;
            }
        } else {
            // While on duty, only the recorded daily off total counts, because the caller adds
            // elapsed time only when the driver is off duty.
            failHours = offDailyHours < dailyOffHours ? (double) dailyOffHours - offDailyHours : 0;
        }

        if (failHours != 0) {
            // For example, with 6 of 10 hours off, 4 hours are missing, so the deadline is the day
            // start plus 86400 − 14400, which is 20 hours into the day.
            long failureTime = eodLong - (long) (failHours * 3600);
            if (failureTime > now) {
                violation = new Violation(driver.getHosDriverId(), failureTime, failureTime, violationCode, messageTrigger);
                ApolloLogger.getInstance().d(TAG, "In buildNextOffDailyTimeViolation Triggered violation: " + messageTrigger + new Gson().toJson(violation));
            }
        }

        return violation;
    }

    /**
     * On deferral day 2, the deferred off time plus 8 hours must fit before the day ends; the
     * deadline is the last moment at which that time can still begin. It is issued with code 0.
     */
    private Violation buildDeferralTimeViolation(DriverAcum driverAcum, Event actualEvent, double timeFromLastEvent, long now, double offDailyHours, Driver driver) {
        Violation violation = null;
        // The deferred amount is stored in minutes; 120 becomes 2.0 hours.
        double deferredTime = driverAcum.getOffDutyTimeDeferred() / 60.0;
        int violationCode = 0;
        String messageTrigger = MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time_consecutive);

        long dayStart = EventManagerCanada.GetDayStartTime(driverAcum.getDayStartTimestamp(), now);

        long remainingAmountOfSeconds = dayStart;

        remainingAmountOfSeconds += 86400;
        // Continuing that example, the deadline is the day start plus 86400 − 36000, which is 14
        // hours into the day.
        remainingAmountOfSeconds -= (long) ((deferredTime + 8) * 3600);

        if (remainingAmountOfSeconds > now) {
            violation = new Violation(driver.getHosDriverId(), remainingAmountOfSeconds, remainingAmountOfSeconds, violationCode, messageTrigger);
            ApolloLogger.getInstance().d(TAG, "In buildDeferralTimeViolation Triggered violation: " + messageTrigger + new Gson().toJson(violation));
        }

        return violation;
    }

    /**
     * Projects the deadline 14 days after the day that contains the last recorded 24-hour off
     * period. The exemption hours push it later. The third argument is the running off-duty amount
     * supplied by the callers.
     */
    private Violation buildNext24HOffDailyTimeViolation(DriverAcum driverAcum, long now, double offDailyHours, Driver driver, double excemptAmount) {
        Violation violation = null;
        String messageTrigger = MyApplication.GetAppContext().getString(R.string.text_violation_24h_off_daily_time);
        int violationCode = 11;

        // An open off-duty period that has already reached 24 hours satisfies the rule, so nothing
        // is projected.
        if (offDailyHours >= 24) {
            return null;
        }

        if (driver != null) {
            TimeZone timeZone = TimeZone.getTimeZone(driver.TimeZone());
            GregorianCalendar previousHourResetDate = new GregorianCalendar(timeZone);
            previousHourResetDate.setTimeZone(timeZone);
            // The accumulator holds whole epoch seconds, so the millisecond field is already zero
            // after this and needs no clearing.
            previousHourResetDate.setTime(new Date(((long) driverAcum.getOff24HTimestamp()) * 1000));
            previousHourResetDate.set(GregorianCalendar.HOUR_OF_DAY, 0);
            previousHourResetDate.set(GregorianCalendar.MINUTE, 0);
            previousHourResetDate.set(GregorianCalendar.SECOND, 0);

            // Deadline is 14 days after the day start containing the last 24-hour off-duty period
            long containingMidnight = EventManagerCanada.GetDayStartTime((previousHourResetDate.getTimeInMillis() / 1000), (long) driverAcum.getOff24HTimestamp());
            // 14 × 86400 = 1,209,600 seconds after that day start.
            long remainingAmountOfSeconds = containingMidnight + (14 * 86400);
            remainingAmountOfSeconds += (long) (excemptAmount * 3600);

            if (remainingAmountOfSeconds > now) {
                violation = new Violation(driver.getHosDriverId(), remainingAmountOfSeconds, remainingAmountOfSeconds, violationCode, messageTrigger);
                ApolloLogger.getInstance().d(TAG, "In ResetDay Triggered violation: " + messageTrigger + new Gson().toJson(violation));
            }
        }
        return violation;
    }

    /**
     * Runs only while on duty and only when no deferral day is active (deferral day 0). It uses
     * the same day-start logic as the daily driving builder, but applies it to the daily on-duty
     * total.
     */
    private Violation buildNextOnDutyDailyViolation(DriverAcum driverAcum, String currentDutyStatus,
                                                    long eventTimestamp, double timeFromLastEvent, long now, int onDutyDailyHours, int ruleSet, double excemptionTime) {
        Violation violation = null;
        boolean checkStatus = !currentDutyStatus.equals("OFF") && !currentDutyStatus.equals("PU") && !currentDutyStatus.equals("SB");
        boolean checkOnDuty = driverAcum.getDeferralDay() == 0;
        if (checkStatus && checkOnDuty) {
            long dayStart = EventManagerCanada.GetDayStartTime(driverAcum.getDayStartTimestamp(), now);
            long startDrivingAccumulator = dayStart;
            long startDrivingAccumulatorInsideStatus = EventManagerCanada.GetStartDayInsideStatus(dayStart, eventTimestamp, now);

            // For example, with onDailyAcum 12 and 0.5 hours since the event, the total is 12.5;
            // with a limit of 14, the deadline is now + 5400 seconds.
            double dayElapsedHours = startDrivingAccumulatorInsideStatus > 0 ? (now - startDrivingAccumulator) / (60.0 * 60) : driverAcum.getOnDailyAcum() + timeFromLastEvent;

            double failureTime = onDutyDailyHours - dayElapsedHours;
            long remainingAmountOfSeconds = (long) (now + (failureTime * 3600));
            remainingAmountOfSeconds += (long) (excemptionTime * 3600);

            if (remainingAmountOfSeconds > now) {
                int violationCode = EventManagerUtil.getOnDutyDailyViolationCode(ruleSet);
                String messageTrigger = MyApplication.GetAppContext().getString(R.string.hours_onDuty_daily, onDutyDailyHours);

                violation = new Violation(driverAcum.getHosDriverId(), remainingAmountOfSeconds, remainingAmountOfSeconds, violationCode, messageTrigger);
                ApolloLogger.getInstance().d(TAG, "In buildNextOnDutyDailyViolation Triggered violation: " + messageTrigger + new Gson().toJson(violation));
            }

        }
        return violation;
    }

    /**
     * Runs only while driving. The remaining shift driving time is the limit minus the shift
     * accumulator minus the time since the last event; for example, 13 − 9 − 0.5 = 3.5 hours gives
     * now + 12600.
     */
    private Violation buildNextShiftDrivingViolation(DriverAcum driverAcum, String currentDutyStatus,
                                                     double hoursSinceLastEvent, long now, int drivingShiftHours, int ruleSet, double excemptionTime) {
        Violation violation = null;
        boolean checkStatus = currentDutyStatus.equals("D");

        if (checkStatus) {
            double failureTime = drivingShiftHours - driverAcum.getDrvShiftAcum() - hoursSinceLastEvent;
            long remainingAmountOfSeconds = (long) (now + (failureTime * 3600));
            remainingAmountOfSeconds += (long) (excemptionTime * 3600);

            if (remainingAmountOfSeconds > now) {
                int violationCode = EventManagerUtil.getDrivingShiftViolationCode(ruleSet);
                String messageTrigger = MyApplication.GetAppContext().getString(R.string.hours_driving, drivingShiftHours);

                violation = new Violation(driverAcum.getHosDriverId(), remainingAmountOfSeconds, remainingAmountOfSeconds, violationCode, messageTrigger);
                ApolloLogger.getInstance().d(TAG, "In buildNextShiftDrivingViolation Triggered violation: " + messageTrigger + new Gson().toJson(violation));
            }
        }
        return violation;
    }

    /**
     * Callers pass the hours since the last event as hoursFromShiftStart. The result is the
     * on-duty shift limit minus onShiftAcum minus that value, projected from now.
     */
    private Violation buildNextShiftOnDutyViolation(DriverAcum driverAcum, String currentDutyStatus,
                                                    double hoursFromShiftStart, long now, int onDutyShiftHours, int ruleSet, double excemptionTime) {
        Violation violation = null;
        boolean checkStatus = !currentDutyStatus.equals("OFF") && !currentDutyStatus.equals("PU") && !currentDutyStatus.equals("SB");

        if (checkStatus) {
            double failureTime = onDutyShiftHours - driverAcum.getOnShiftAcum() - hoursFromShiftStart;
            long remainingAmountOfSeconds = (long) (now + (failureTime * 3600));
            remainingAmountOfSeconds += (long) (excemptionTime * 3600);

            if (remainingAmountOfSeconds > now) {
                int violationCode = EventManagerUtil.getOnDutyShiftViolationCode(ruleSet);
                String messageTrigger = MyApplication.GetAppContext().getString(R.string.hours_onDuty, onDutyShiftHours);

                violation = new Violation(driverAcum.getHosDriverId(), remainingAmountOfSeconds, remainingAmountOfSeconds, violationCode, messageTrigger);
                ApolloLogger.getInstance().d(TAG, "In buildNextShiftOnDutyViolation Triggered violation: " + messageTrigger + new Gson().toJson(violation));
            }
        }
        return violation;
    }

    /**
     * The elapsed-shift limit is extended by the off-duty time taken since the shift started. That
     * time is read from the events between the shift start and the last event, which means an
     * event lookup on every call.
     */
    private Violation buildNextShiftViolation(Event lastDutyStatusEvent, DriverAcum dailyAccumulation, long now,
                                              int ruleSet, String currentDutyStatus, Driver driver, double excemptionTime) {
        Violation violation = null;
        boolean checkStatus = !currentDutyStatus.equals("OFF") && !currentDutyStatus.equals("PU") && !currentDutyStatus.equals("SB");

        if (checkStatus) {
            double elapsedTime = (now - dailyAccumulation.getShiftStartTimestamp()) / 3600.0;

            int shiftAmount = EventManagerUtil.getShiftHoursAmount(ruleSet, driver.getJurisdictionCode());
            List<Event> eventList = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), dailyAccumulation.getShiftStartTimestamp(), lastDutyStatusEvent.getTimestamp());
            double offRemain = EventBL.GetOffTimeFromStartShift(driver, dailyAccumulation, lastDutyStatusEvent, eventList);
            // For example, a 16-hour shift amount with 2 hours off and 15 hours elapsed leaves 3
            // hours, so the deadline is now + 10800.
            double failureTime = shiftAmount + offRemain - elapsedTime;
            long remainingAmountOfSeconds = (long) (now + (failureTime * 3600));
            remainingAmountOfSeconds += (long) (excemptionTime * 3600);

            if (remainingAmountOfSeconds > now) {
                int violationCode = EventManagerUtil.getShiftViolationCode(ruleSet);
                String messageTrigger = MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, shiftAmount);

                violation = new Violation(dailyAccumulation.getHosDriverId(), remainingAmountOfSeconds, remainingAmountOfSeconds, violationCode, messageTrigger);
                ApolloLogger.getInstance().d(TAG, "In buildNextShiftViolation Triggered violation: " + messageTrigger + new Gson().toJson(violation));
            }
        }
        return violation;
    }

    /**
     * The on-duty limit and violation code come from the driver's own rule set, not from the
     * ruleSet argument that the caller checked.
     */
    private Violation buildNextOnDutyViolationWithoutBreak(DriverAcum dailyAccumulation, long now, String currentDutyStatus,
                                                           double hoursSinceLastEvent, double excemptionTime, Driver driver) {
        Violation violation = null;

        int onDutyHours = EventManagerUtil.getOnDutyAmountFor24HoursOffInCycle2(driver.getRuleSet(), driver.getJurisdictionCode());
        int violationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
        boolean checkStatus = !currentDutyStatus.equals("OFF") && !currentDutyStatus.equals("PU") && !currentDutyStatus.equals("SB");

        // Nothing is projected when the cycle started more than 24 hours before the last recorded
        // 24-hour off timestamp.
        if (dailyAccumulation.getCycleStartTimestamp() < dailyAccumulation.getOff24HTimestamp() - 86400)
            return null;

        if (checkStatus) {
            // Despite its name, this is the on-duty cycle total so far, including the open on-duty
            // time; a deadline exists only while it is below the limit.
            double remainingHoursOnDuty = dailyAccumulation.getOnCycleAcum() + hoursSinceLastEvent;

            if (remainingHoursOnDuty < onDutyHours) {
                double failureTime = onDutyHours - remainingHoursOnDuty;
                long remainingAmountOfSeconds = (long) (now + (failureTime * 3600));
                remainingAmountOfSeconds += (long) (excemptionTime * 3600);

                if (remainingAmountOfSeconds > now) {
                    String messageTrigger = MyApplication.GetAppContext().getString(R.string.hours_off_cycle2);

                    violation = new Violation(dailyAccumulation.getHosDriverId(), remainingAmountOfSeconds, remainingAmountOfSeconds, violationCode, messageTrigger);
                    ApolloLogger.getInstance().d(TAG, "In buildNextOnDutyViolationWithoutBreak Triggered violation: " + messageTrigger + new Gson().toJson(violation));
                }
            }
        }
        return violation;
    }

    /**
     * Projects from the event's start time rather than from now, because onCycleAcum is taken as
     * the total when the event began.
     */
    private Violation buildNextOnDutyCycleViolation(DriverAcum dailyAccumulation, long eventStartTimestamp, long now,
                                                    int onDutyCycleHours, int ruleSet, String currentDutyStatus, double excemptionTime) {
        Violation violation = null;
        boolean checkStatus = !currentDutyStatus.equals("OFF") && !currentDutyStatus.equals("PU") && !currentDutyStatus.equals("SB");

        if (checkStatus) {
            double failureTime = onDutyCycleHours - dailyAccumulation.getOnCycleAcum();
            // For example, a 70-hour limit with 60 hours accumulated gives the event timestamp +
            // 36000; the result is kept only if it is still after now.
            long remainingAmountOfSeconds = (long) (failureTime * 3600) + eventStartTimestamp;
            remainingAmountOfSeconds += (long) (excemptionTime * 3600);

            if (remainingAmountOfSeconds > now) {

                int violationCode = EventManagerUtil.getOnDutyCycleViolationCode(ruleSet);
                String messageTrigger = MyApplication.GetAppContext().getString(R.string.hours_cycle_onDuty, onDutyCycleHours);

                violation = new Violation(dailyAccumulation.getHosDriverId(), remainingAmountOfSeconds, remainingAmountOfSeconds, violationCode, messageTrigger);
                ApolloLogger.getInstance().d(TAG, "In buildNextOnDutyCycleViolation Triggered violation: " + messageTrigger + new Gson().toJson(violation));
            }
        }
        return violation;
    }
}
