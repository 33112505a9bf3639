/*
 * Predicts when one driver will next break each hours-of-service limit, working from the driver's
 * latest duty-status event and stored accumulated totals. Both public methods first compute the
 * same shared inputs: the new status, the current time in epoch seconds, and the hours elapsed
 * since the event. When the driver is resting, they also extend the off-duty totals by those
 * elapsed hours. They then call one private builder per limit. Each builder returns a Violation
 * stamped at a future epoch-second moment, or null when its limit does not apply or that moment is
 * not after now. getNextViolation keeps the earliest result, while getNextViolations returns every
 * non-null result in call order.
 */
package bussinessLogic.violations;

import apollo.hos.R;

import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.rulesets.canada.DayEventDynamicManagerCanada;
import bussinessLogic.rulesets.canada.EventManagerCanada;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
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
 * Holds no instance state beyond the constant TAG. Results depend only on the arguments, the
 * system clock and the lookups made through EventBL, EventManagerUtil and EventManagerCanada.
 */
public class OntarioViolationManager implements ViolationManager {
    /**
     * Log tag passed with every debug message written here, so this class's output can be
     * filtered.
     */
    private final static String TAG = "OntarioViolationManager";

    // get next violation in compliance with the rules defined in HOS Regulation
    @Override
    public Violation getNextViolation(Driver driver, Event actualEvent, DriverAcum driverAcum, int ruleSet, int drivingShiftHours, int onDutyShiftHours, int onDutyCycleHours, int drivingDailyHours, int onDutyDailyHours, double amountExemption) {
        // Serializes the inputs to JSON for a debug trace; the concatenated string is evaluated
        // before the logger is called, whatever its level.
        ApolloLogger.getInstance().d(TAG,
                "getNextViolation: driver:" + new Gson().toJson(driver) +
                    " actualEvent: " + new Gson().toJson(actualEvent) +
                    " driverAcum: " + new Gson().toJson(driverAcum) +
                    " ruleSet: " + ruleSet +
                    " drivingShiftHours: " + drivingShiftHours +
                    " onDutyShiftHours: " + onDutyShiftHours +
                    " onDutyCycleHours: " + onDutyCycleHours +
                    " drivingDailyHours : " + drivingDailyHours +
                    " amountExemption: " + amountExemption
                );
        // The new status decides which builders apply: "D" enables the driving limits, and OFF, PU
        // and SB count as off-duty throughout this class.
        String newStatus = EventBL.GetNewDutyStatus(actualEvent);
        // Timestamps in this class are epoch seconds, so milliseconds are divided by 1000 here and
        // hour values are later scaled back by 3600.
        long now = System.currentTimeMillis() / 1000;
        // Hours the still-open event has run so far; for example, an event 5400 seconds old gives
        // 1.5. The builders add this to the stored totals.
        double duration = (now - actualEvent.getTimestamp()) / 3600.0;
        double offDutyDuration = EventManagerUtil.getOffDutyDuration(ruleSet, actualEvent);
        double offDailyAcum = driverAcum.getOffDailyAcum();

        boolean offDuty = newStatus.equals("OFF")
            || newStatus.equals("PU")
            || newStatus.equals("SB");
        // Both flags stay false while the driver is on duty, so the shift and cycle checks always
        // run in that case.
        boolean isShiftReset = false;
        boolean isCycleReset = false;
        // While resting, the elapsed hours extend both off-duty totals before the reset thresholds
        // are tested. For example, 8 stored off hours plus 2.5 elapsed give 10.5, which counts as
        // a shift reset whenever the rule set's threshold is 10.5 or less.
        if (offDuty) {
            offDutyDuration += duration;
            offDailyAcum += duration;

            isShiftReset = offDutyDuration >= EventManagerUtil.getShiftResetHours(ruleSet);
            // The cycle reset threshold depends on the accumulated totals as well as the rule set,
            // unlike the shift threshold.
            double cycleResetHours = EventManagerUtil.getCycleResetHours(ruleSet, driverAcum);
            isCycleReset = offDutyDuration >= cycleResetHours;
        }

        Violation nextViolation = null;
        // daily driving
        Violation nextDailyDrivingViolation = buildNextDailyDrivingViolation(driverAcum, newStatus, actualEvent.getTimestamp(), duration, now, drivingDailyHours, ruleSet, driver.getJurisdictionCode());
        // The daily driving result seeds the minimum. Each later candidate replaces it only when
        // strictly earlier, so on equal timestamps the one checked first is kept.
        nextViolation = nextDailyDrivingViolation != null ? nextDailyDrivingViolation : nextViolation;

        // on-duty daily
        Violation nextOnDutyDailyViolation = buildNextOnDutyDailyViolation(driverAcum, newStatus, actualEvent.getTimestamp(), duration, now, onDutyDailyHours, ruleSet, amountExemption);
        if (nextOnDutyDailyViolation != null && (nextViolation == null || nextOnDutyDailyViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp())) {
            nextViolation = nextOnDutyDailyViolation;
        }

        // driving shift
        if (!isShiftReset) {
            // These three shift checks run only while the rest counted so far is below the shift
            // reset threshold; once a reset is reached, no shift-based violation is offered.
            Violation nextShiftDrivingViolation = buildNextShiftDrivingViolation(driverAcum, newStatus, duration, now, drivingShiftHours, ruleSet, amountExemption);
            if (nextShiftDrivingViolation != null && (nextViolation == null || nextShiftDrivingViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp())) {
                nextViolation = nextShiftDrivingViolation;
            }

            // on-duty shift
            Violation nextShiftOnDutyViolation = buildNextShiftOnDutyViolation(driverAcum, newStatus, duration, now, onDutyShiftHours, ruleSet, amountExemption);
            if (nextShiftOnDutyViolation != null && (nextViolation == null || nextShiftOnDutyViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp())) {
                nextViolation = nextShiftOnDutyViolation;
            }

            // shift
            Violation nextShiftViolation = buildNextShiftViolation(actualEvent, driverAcum, now, ruleSet, newStatus, driver, amountExemption);
            if (nextShiftViolation != null && (nextViolation == null || nextShiftViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp())) {
                nextViolation = nextShiftViolation;
            }
        }

        // on-duty without taking 24 consecutive hours off
        if (ruleSet == 6 && actualEvent.getOffAcum() + duration < 24) {
            // Reached only for rule set 6, and only while the event's offAcum plus the elapsed
            // hours is under 24.
            Violation nextWithoutBreakViolation = buildNextOnDutyViolationWithoutBreak(driverAcum, now, newStatus, duration, amountExemption, driver);
            if (nextWithoutBreakViolation != null && (nextViolation == null || nextWithoutBreakViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp())) {
                nextViolation = nextWithoutBreakViolation;
            }
        }

        // on-duty cycle
        if (!isCycleReset) {
            // Skipped once the rest so far reaches the cycle reset threshold computed above.
            Violation nextCycleViolation = buildNextOnDutyCycleViolation(driverAcum, actualEvent.getTimestamp(), now, onDutyCycleHours, ruleSet, newStatus, amountExemption);
            if (nextCycleViolation != null && (nextViolation == null || nextCycleViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp())) {
                nextViolation = nextCycleViolation;
            }
        }

        // off-duty daily time
        Violation nextOffDailyTimeViolation = buildNextOffDailyTimeViolation(driverAcum, actualEvent, duration, now, offDailyAcum, driver);
        // This check runs in every status. While resting, the offDailyAcum passed to it already
        // includes the elapsed hours.
        if (nextOffDailyTimeViolation != null && (nextViolation == null || nextOffDailyTimeViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp())) {
            nextViolation = nextOffDailyTimeViolation;
        }

        // off-duty time for the deferred time
        if (driverAcum.getDeferralDay() == 2 && !offDuty && driverAcum.getOff10HDaily() == 0 && driverAcum.getOffDutyTimeDeferred() > 0) {
            // Reached only on deferral day 2 while on duty, when off10HDaily is 0 and some
            // off-duty time has been deferred.
            Violation nextDeferralTimeViolation = buildDeferralTimeViolation(driverAcum, actualEvent, duration, now, offDailyAcum, driver);
            if (nextDeferralTimeViolation != null && (nextViolation == null || nextDeferralTimeViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp())) {
                nextViolation = nextDeferralTimeViolation;
            }
        }

        // off-duty next 24 hours
        if ((driverAcum.getVio24Off() == 0) && driverAcum.getOff24HTimestamp() > 0) {
            // Reached only while vio24Off is 0 and an off24H timestamp is recorded; the extended
            // offDutyDuration is passed as the rest taken so far.
            Violation next24HOffDailyTimeViolation = buildNext24HOffDailyTimeViolation(driverAcum, now, offDutyDuration, driver, amountExemption);
            if (next24HOffDailyTimeViolation != null && (nextViolation == null || next24HOffDailyTimeViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp())) {
                nextViolation = next24HOffDailyTimeViolation;
            }
        }

        ApolloLogger.getInstance().d(TAG, "Returning stored violation: " + nextViolation);
        return nextViolation;
    }

    // get next violations in compliance with the rules defined in HOS Regulation
    @Override
    public List<Violation> getNextViolations(Driver driver, Event actualEvent, DriverAcum driverAcum, int ruleSet, int drivingShiftHours, int onDutyShiftHours, int onDutyCycleHours, int drivingDailyHours, int onDutyDailyHours, double amountExemption) {
        // Uses the same inputs and gating as getNextViolation, but keeps every non-null candidate.
        // The list order is: daily driving, on-duty daily, shift driving, shift on-duty, shift,
        // 24-hour break, cycle, off daily, deferral, 24-hour off. An empty list means no builder
        // found a future violation.
        ApolloLogger.getInstance().d(TAG,
                "getNextViolations: driver:" + new Gson().toJson(driver) +
                        " actualEvent: " + new Gson().toJson(actualEvent) +
                        " driverAcum: " + new Gson().toJson(driverAcum) +
                        " ruleSet: " + ruleSet +
                        " drivingShiftHours: " + drivingShiftHours +
                        " onDutyShiftHours: " + onDutyShiftHours +
                        " onDutyCycleHours: " + onDutyCycleHours +
                        " drivingDailyHours : " + drivingDailyHours +
                        " amountExemption: " + amountExemption
        );
        List<Violation> violations = new ArrayList<>();
        String newStatus = EventBL.GetNewDutyStatus(actualEvent);
        long now = System.currentTimeMillis() / 1000;
        double duration = (now - actualEvent.getTimestamp()) / 3600.0;
        double offDutyDuration = EventManagerUtil.getOffDutyDuration(ruleSet, actualEvent);
        double offDailyAcum = driverAcum.getOffDailyAcum();

        boolean offDuty = newStatus.equals("OFF")
                || newStatus.equals("PU")
                || newStatus.equals("SB");
        boolean isShiftReset = false;
        boolean isCycleReset = false;
        if (offDuty) {
            offDutyDuration += duration;
            offDailyAcum += duration;

            isShiftReset = offDutyDuration >= EventManagerUtil.getShiftResetHours(ruleSet);
            double cycleResetHours = EventManagerUtil.getCycleResetHours(ruleSet, driverAcum);
            isCycleReset = offDutyDuration >= cycleResetHours;
        }

        // daily driving
        Violation nextDailyDrivingViolation = buildNextDailyDrivingViolation(driverAcum, newStatus, actualEvent.getTimestamp(), duration, now, drivingDailyHours, ruleSet, driver.getJurisdictionCode());
        if (nextDailyDrivingViolation != null) {
            violations.add(nextDailyDrivingViolation);
        }

        // on-duty daily
        Violation nextOnDutyDailyViolation = buildNextOnDutyDailyViolation(driverAcum, newStatus, actualEvent.getTimestamp(), duration, now, onDutyDailyHours, ruleSet, amountExemption);
        if (nextOnDutyDailyViolation != null) {
            violations.add(nextOnDutyDailyViolation);
        }

        // driving shift
        if (!isShiftReset) {
            Violation nextShiftDrivingViolation = buildNextShiftDrivingViolation(driverAcum, newStatus, duration, now, drivingShiftHours, ruleSet, amountExemption);
            if (nextShiftDrivingViolation != null) {
                violations.add(nextShiftDrivingViolation);
            }

            // on-duty shift
            Violation nextShiftOnDutyViolation = buildNextShiftOnDutyViolation(driverAcum, newStatus, duration, now, onDutyShiftHours, ruleSet, amountExemption);
            if (nextShiftOnDutyViolation != null) {
                violations.add(nextShiftOnDutyViolation);
            }

            // shift
            Violation nextShiftViolation = buildNextShiftViolation(actualEvent, driverAcum, now, ruleSet, newStatus, driver, amountExemption);
            if (nextShiftViolation != null) {
                violations.add(nextShiftViolation);
            }
        }

        // on-duty without taking 24 consecutive hours off
        if (ruleSet == 6 && actualEvent.getOffAcum() + duration < 24) {
            Violation nextViolationWithoutBreak = buildNextOnDutyViolationWithoutBreak(driverAcum, now, newStatus, duration, amountExemption, driver);
            if (nextViolationWithoutBreak != null) {
                violations.add(nextViolationWithoutBreak);
            }
        }

        // on-duty cycle
        if (!isCycleReset) {
            Violation nextCycleViolation = buildNextOnDutyCycleViolation(driverAcum, actualEvent.getTimestamp(), now, onDutyCycleHours, ruleSet, newStatus, amountExemption);
            if (nextCycleViolation != null) {
                violations.add(nextCycleViolation);
            }
        }

        // off-duty daily time
        Violation nextOffDailyTimeViolation = buildNextOffDailyTimeViolation(driverAcum, actualEvent, duration, now, offDailyAcum, driver);
        if (nextOffDailyTimeViolation != null) {
            violations.add(nextOffDailyTimeViolation);
        }

        // off-duty time for the deferred time
        if (driverAcum.getDeferralDay() == 2 && !offDuty && driverAcum.getOff10HDaily() == 0 && driverAcum.getOffDutyTimeDeferred() > 0) {
            Violation nextDeferralTimeViolation = buildDeferralTimeViolation(driverAcum, actualEvent, duration, now, offDailyAcum, driver);
            if (nextDeferralTimeViolation != null) {
                violations.add(nextDeferralTimeViolation);
            }
        }

        // off-duty next 24 hours
        if ((driverAcum.getVio24Off() == 0) && driverAcum.getOff24HTimestamp() > 0) {
            Violation next24HOffDailyTimeViolation = buildNext24HOffDailyTimeViolation(driverAcum, now, offDutyDuration, driver, amountExemption);
            if (next24HOffDailyTimeViolation != null) {
                violations.add(next24HOffDailyTimeViolation);
            }
        }

        // The list is serialized whole here, so the log shows every candidate rather than only the
        // earliest.
        ApolloLogger.getInstance().d(TAG, "Returning stored violations: " + new Gson().toJson(violations));
        return violations;
    }

    // build next daily driving violation
    private Violation buildNextDailyDrivingViolation(DriverAcum driverAcum, String newStatus, long actualEventTimestamp, double duration, long now, int drivingDailyHours, int ruleSet, int jurisdictionCode) {
        Violation nextViolation = null;
        // Runs only while driving and outside deferral day 1. When the day started inside the
        // current event (startDayInside above zero), the hours since day start are taken as the
        // whole daily usage. Otherwise, the stored daily driving total plus the elapsed hours are
        // used.
        if (driverAcum.getDeferralDay() != 1 && newStatus.equals("D")) {
            long utcStartDayTime = EventManagerCanada.GetDayStartTime(driverAcum.getDayStartTimestamp(), now);
            long startDayInside = EventManagerCanada.GetStartDayInsideStatus(utcStartDayTime, actualEventTimestamp, now);

            // Example without an inside start: limit 13, stored 5 and elapsed 2 leave 6 hours, so
            // nextTime is now plus 21600. No exemption hours are added in this builder. The cast
            // truncates to whole seconds.
            long nextTime = (long) (now + ((startDayInside > 0
                    ? drivingDailyHours - ((now - utcStartDayTime) / 3600.0)
                    : drivingDailyHours - driverAcum.getDrvDailyAcum() - duration)) * 3600);
            // A limit already reached puts nextTime at or before now, so null is returned.
            if (nextTime > now){
                // The violation code depends on rule set, deferral day and jurisdiction, while the
                // message embeds the hour limit through a string-resource format argument.
                int type = EventManagerUtil.getDrivingDailyViolationCode(ruleSet, driverAcum.getDeferralDay(), jurisdictionCode);
                String violationMessage = MyApplication.GetAppContext().getString(R.string.hours_driving_daily, drivingDailyHours);

                nextViolation = new Violation(driverAcum.getHosDriverId(), nextTime, nextTime, type, violationMessage);
                ApolloLogger.getInstance().d(TAG, "In buildNextDailyDrivingViolation Triggered violation: " + violationMessage + new Gson().toJson(nextViolation));
            }
        }

        return nextViolation;
    }

    // build next on-duty daily time violation
    private Violation buildNextOnDutyDailyViolation(DriverAcum driverAcum, String newStatus, long actualEventTimestamp, double duration, long now, int onDutyDailyHours, int ruleSet, double amountExemption) {
        Violation nextViolation = null;
        // Counts every status other than OFF, PU and SB, including D, and applies only when the
        // deferral day is 0.
        if (!newStatus.equals("OFF")
                && !newStatus.equals("PU")
                && !newStatus.equals("SB")
                && driverAcum.getDeferralDay() == 0) {
            long utcStartDayTime = EventManagerCanada.GetDayStartTime(driverAcum.getDayStartTimestamp(), now);
            long startDayInside = EventManagerCanada.GetStartDayInsideStatus(utcStartDayTime, actualEventTimestamp, now);

            // Uses the same two-way choice as the daily driving builder, then adds amountExemption
            // hours. For example, limit 14, stored 6, elapsed 1.5 and exemption 2 give 6.5 plus 2
            // hours, which is now plus 30600.
            long nextTime = (long) (now + ((startDayInside > 0
                    ? onDutyDailyHours - ((now - utcStartDayTime) / 3600.0)
                    : onDutyDailyHours - driverAcum.getOnDailyAcum() - duration)) * 3600) + (long) (amountExemption * 3600);
            if (nextTime > now) {
                int type = EventManagerUtil.getOnDutyDailyViolationCode(ruleSet);
                String violationMessage = MyApplication.GetAppContext().getString(R.string.hours_onDuty_daily, onDutyDailyHours);

                nextViolation = new Violation(driverAcum.getHosDriverId(), nextTime, nextTime, type, violationMessage);
                ApolloLogger.getInstance().d(TAG, "In buildNextOnDutyDailyViolation Triggered violation: " + violationMessage + new Gson().toJson(nextViolation));
            }
        }

        return nextViolation;
    }

    // build next driving shift violation
    private Violation buildNextShiftDrivingViolation(DriverAcum driverAcum, String newStatus, double duration, long now, int drivingShiftHours, int ruleSet, double amountExemption) {
        Violation nextViolation = null;
        if (newStatus.equals("D")) {
            // Shift driving time left is the limit minus the stored shift total minus the elapsed
            // hours, plus exemption. For example, 13 minus 9 minus 1 leaves 3 hours, which is now
            // plus 10800 when there is no exemption.
            long nextTime = (long) (now + (drivingShiftHours - driverAcum.getDrvShiftAcum() - duration) * 3600) + (long) (amountExemption * 3600);
            if (nextTime > now) {
                int type =  EventManagerUtil.getDrivingShiftViolationCode(ruleSet);
                String violationMessage = MyApplication.GetAppContext().getString(R.string.hours_driving, drivingShiftHours);

                nextViolation = new Violation(driverAcum.getHosDriverId(), nextTime, nextTime, type, violationMessage);
                ApolloLogger.getInstance().d(TAG, "In buildNextShiftDrivingViolation Triggered violation: " + violationMessage + new Gson().toJson(nextViolation));

            }
        }

        return nextViolation;
    }

    // build next on-duty shift time violation
    private Violation buildNextShiftOnDutyViolation(DriverAcum driverAcum, String newStatus, double duration, long now, int onDutyShiftHours, int ruleSet, double amountExemption) {
        Violation nextViolation = null;
        if (!newStatus.equals("OFF")
                && !newStatus.equals("PU")
                && !newStatus.equals("SB")) {

            // Uses the same arithmetic as shift driving, but over any on-duty status and
            // onShiftAcum. For example, 14 minus 10 minus 0.5 leaves 3.5 hours, which is now plus
            // 12600.
            long nextTime = (long) (now + (onDutyShiftHours - driverAcum.getOnShiftAcum() - duration) * 3600) + (long) (amountExemption * 3600);
            if (nextTime > now){
                int type =  EventManagerUtil.getOnDutyShiftViolationCode(ruleSet);
                String violationMessage = MyApplication.GetAppContext().getString(R.string.hours_onDuty, onDutyShiftHours);

                nextViolation = new Violation(driverAcum.getHosDriverId(), nextTime, nextTime, type, violationMessage);
                ApolloLogger.getInstance().d(TAG, "In buildNextShiftOnDutyViolation Triggered violation: " + violationMessage + new Gson().toJson(nextViolation));
            }
        }

        return nextViolation;
    }

    // build next cycle time violation
    private Violation buildNextOnDutyCycleViolation(DriverAcum driverAcum, long actualEventTimestamp, long now, int onDutyCycleHours, int ruleSet, String newStatus, double amountExemption) {
        Violation nextViolation = null;
        if (newStatus.equals("OFF")
                || newStatus.equals("PU")
                || newStatus.equals("SB")) {
            // Resting statuses never produce a cycle violation here, whatever the cycle total.
            return nextViolation;
        }
        // Anchored at the event start instead of now, so the elapsed hours are not added. For
        // example, limit 70, stored 60 and no exemption give the event timestamp plus 36000. If
        // more than 10 hours have already passed, the result is not after now and null follows.
        long nextTime = (long) ((onDutyCycleHours - driverAcum.getOnCycleAcum()) * 3600) + actualEventTimestamp + (long) (amountExemption * 3600);

        if (nextTime > now){
            int errorCodeCycle  =  EventManagerUtil.getOnDutyCycleViolationCode(ruleSet);
            String violationMessage = MyApplication.GetAppContext().getString(R.string.hours_cycle_onDuty, onDutyCycleHours);

            nextViolation = new Violation(driverAcum.getHosDriverId(), nextTime, nextTime, errorCodeCycle, violationMessage);
            ApolloLogger.getInstance().d(TAG, "In buildNextOnDutyCycleViolation Triggered violation: " + violationMessage + new Gson().toJson(nextViolation));
        }

        return nextViolation;
    }

    // build next off-duty daily time violation
    private Violation buildNextOffDailyTimeViolation(DriverAcum driverAcum, Event actualEvent, double duration, long now, double offDailyAcum, Driver driver) {
        Violation nextViolation = null;
        String violationMessage = MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time);
        double timeMinutesLeft = 0.0;
        int type = 0;
        // Required off hours and violation type follow the deferral day: 8 hours and type 16 on
        // day 1, 20 hours and type 17 on day 2, otherwise 10 hours and type 15.
        int offHos = 10;
        if (driverAcum.getDeferralDay() == 1) {
            violationMessage = MyApplication.GetAppContext().getString(R.string.text_violation_deferral_day_1);
            type =  16;
            offHos = 8;
        } else if (driverAcum.getDeferralDay() == 2) {
            violationMessage = MyApplication.GetAppContext().getString(R.string.text_violation_deferral_day_2);
            type =  17;
            offHos = 20;
        } else {
            type =  15;
        }

        long startDay = EventManagerCanada.GetDayStartTime(driverAcum.getDayStartTimestamp(), now);
        // The required rest must be completed before this 24-hour day, counted from the start
        // given by GetDayStartTime, ends.
        long endDay = startDay + (86400);
        long startDayInside = EventManagerCanada.GetStartDayInsideStatus(startDay, actualEvent.getTimestamp(), now);

        // The current event's own status is tested here rather than newStatus. When its rest spans
        // the day start, only the part after that start belongs to the new day, so the totals are
        // recomputed.
        if (actualEvent.getNewDriverStatus().equals("OFF")
                || actualEvent.getNewDriverStatus().equals("PU")
                || actualEvent.getNewDriverStatus().equals("SB")) {
            if (startDayInside > 0) {
                // ResetDay and the update below act on da, the result of clone(), rather than on
                // the driverAcum shared with the other builders. If now is still before the day
                // start, nothing is set, timeMinutesLeft stays 0 and null follows.
                DriverAcum da = (DriverAcum) driverAcum.clone();
                da.setDayStartTimestamp(startDay);
                // check if the last status is an off-duty status
                if (now >= da.getDayStartTimestamp()) {
                    // reset and update day
                    double currentBreakHours = (double)(now - da.getDayStartTimestamp()) / 3600;
                    // Zeroes the daily totals on da, then passes updateOffVariablesInsideStartDay
                    // the event's hours before the day start (duration minus currentBreakHours)
                    // and the hours after it. For example, an event 5 hours old whose day began 3
                    // hours ago splits into 2 and 3.
                    ResetDay(da);
                    DayEventDynamicManagerCanada.updateOffVariablesInsideStartDay(actualEvent, da, duration - currentBreakHours, currentBreakHours);

                    // timeMinutesLeft holds hours here, as offHos does, and is floored at 0 once
                    // the requirement is met.
                    timeMinutesLeft = da.getOffDailyAcum() < offHos ? offHos - da.getOffDailyAcum() : 0.0;
                }
            } else {
                // Rest that began after the day start; offDailyAcum from the caller already
                // includes the elapsed hours.
                timeMinutesLeft = offDailyAcum < offHos ? offHos - offDailyAcum : 0.0;
            }
        } else {
            // While on duty, only the stored daily off total counts.
            timeMinutesLeft = offDailyAcum < offHos ? offHos - offDailyAcum : 0.0;
        }

        // A met requirement, or no calculation at all, returns null before any timestamp is built.
        if (timeMinutesLeft == 0) {
            return null;
        }

        // This is the latest moment the remaining rest can begin and still finish by day end. For
        // example, 10 hours required and 7 taken leave 3, giving day start plus 75600, which is 21
        // hours into the day.
        long nextTime = endDay - (long) (timeMinutesLeft * 3600);

        if (nextTime > now){
            nextViolation = new Violation(driver.getHosDriverId(), nextTime, nextTime, type, violationMessage);
            ApolloLogger.getInstance().d(TAG, "In buildNextOffDailyTimeViolation Triggered violation: " + violationMessage + new Gson().toJson(nextViolation));

        }

        return nextViolation;
    }

    // build next off-duty deferral time violation
    private Violation buildDeferralTimeViolation(DriverAcum driverAcum, Event actualEvent, double duration, long now, double offDailyAcum, Driver driver) {
        Violation nextViolation = null;
        // offDutyTimeDeferred is divided by 60 before being scaled by 3600, so it is handled as
        // minutes; for example, 120 gives 2 hours.
        double deferralTime = (double)driverAcum.getOffDutyTimeDeferred() / 60;
        String violationMessage = MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time_consecutive);

        long startDay = EventManagerCanada.GetDayStartTime(driverAcum.getDayStartTimestamp(), now);
        long endDay = startDay + (86400);
        // The deferred hours plus 8 more must fit before day end. With 2 deferred hours, the
        // violation falls 10 hours before the end, which is 14 hours after day start. This
        // violation is created with type 0.
        long nextTime = endDay - (long) ((deferralTime + 8) * 3600);

        if (nextTime > now){
            nextViolation = new Violation(driver.getHosDriverId(), nextTime, nextTime, 0, violationMessage);
            ApolloLogger.getInstance().d(TAG, "In buildDeferralTimeViolation Triggered violation: " + violationMessage + new Gson().toJson(nextViolation));

        }

        return nextViolation;
    }

    // build next 24 hours off-duty time violation
    private Violation buildNext24HOffDailyTimeViolation(DriverAcum driverAcum, long now, double duration, Driver driver, double amountExemption) {
        Violation nextViolation = null;
        String violationMessage = MyApplication.GetAppContext().getString(R.string.text_violation_24h_off_daily_time);
        int type =  11;

        // duration here is the caller's offDutyDuration, extended by the elapsed hours when
        // resting. 24 or more hours of it satisfies the requirement.
        if (duration >= 24) {
            return null;
        }

        // Nothing is built without a driver, because the day boundary uses the driver's time zone.
        if (driver != null) {
            TimeZone tz = TimeZone.getTimeZone(driver.TimeZone());
            Calendar calendar = new GregorianCalendar(tz);
            calendar.setTimeZone(tz);
            // off24HTimestamp is in seconds and is multiplied by the long literal 1000L, so the
            // product stays in long arithmetic.
            Date date = new Date(driverAcum.getOff24HTimestamp() * 1000L);
            calendar.setTime(date);

            // Set time fields to zero
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            // Milliseconds are not cleared, but they are already zero because the Date was built
            // from whole seconds. Dividing by 1000 gives local midnight of that date in epoch
            // seconds.
            long utcStartDay = calendar.getTimeInMillis() / 1000;

            long startDay = EventManagerCanada.GetDayStartTime(utcStartDay, driverAcum.getOff24HTimestamp());
            // The deadline is 14 days (1209600 seconds) after that day start, plus exemption
            // hours.
            long endDay = startDay + (86400 * 14) + (long) (amountExemption * 3600);
            long nextTime = endDay;

            if (nextTime > now){
                nextViolation = new Violation(driver.getHosDriverId(), nextTime, nextTime, type, violationMessage);
                ApolloLogger.getInstance().d(TAG, "In buildNext24HOffDailyTimeViolation Triggered violation: " + violationMessage + new Gson().toJson(nextViolation));
            }
        }

        return nextViolation;
    }

    // build next on-duty multiple driver violation without 24 consecutive hours off-duty
    private Violation buildNextOnDutyViolationWithoutBreak(DriverAcum driverAcum, long now, String newStatus, double duration,  double amountExemption, Driver driver) {
        Violation nextViolation = null;
        // NORMAL_HOURS and the violation type come from the driver's own rule set and
        // jurisdiction, not from the ruleSet the caller tested.
        int NORMAL_HOURS = EventManagerUtil.getOnDutyAmountFor24HoursOffInCycle2(driver.getRuleSet(), driver.getJurisdictionCode());
        int type =  EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());

        // return immediately if off-duty
        if (newStatus.equals("OFF")
                || newStatus.equals("PU")
                || newStatus.equals("SB")) {
            return null;
        }

        // Checking if any 24-hour break was taken
        if (driverAcum.getCycleStartTimestamp() < driverAcum.getOff24HTimestamp() - 86400.0) {
            // off24HTimestamp minus 86400 is the moment 24 hours before it; a cycle start earlier
            // than that returns null.
            return null;
        }

        // The cycle total including the open event's elapsed hours. At or above NORMAL_HOURS there
        // is no future moment left, so null is returned.
        double duty = driverAcum.getOnCycleAcum() + duration ;
        if (NORMAL_HOURS <= duty) {
            return null;
        }

        // For example, NORMAL_HOURS 70, stored 60 and elapsed 2 leave 8 hours, which is now plus
        // 28800 plus any exemption.
        long nextTime = (long) (now + (NORMAL_HOURS - duty) * 3600) + (long) (amountExemption * 3600);

        if (now >= nextTime){
            return null;
        }

        String violationMessage = MyApplication.GetAppContext().getString(R.string.hours_off_cycle2);

        nextViolation = new Violation(driverAcum.getHosDriverId(), nextTime, nextTime, type, violationMessage);
        ApolloLogger.getInstance().d(TAG, "In buildNextOnDutyViolationWithoutBreak Triggered violation: " + violationMessage + new Gson().toJson(nextViolation));

        return nextViolation;
    }

    // build next shift violation
    private Violation buildNextShiftViolation(Event actualEvent, DriverAcum driverAcum, long now, int ruleSet, String newStatus, Driver driver, double amountExemption) {
        Violation nextViolation = null;

        // return immediately if off-duty
        if (newStatus.equals("OFF")
                || newStatus.equals("PU")
                || newStatus.equals("SB")) {
            // Returning here also skips the event lookup below, which queries events on every
            // on-duty call.
            return null;
        }

        // amount of time we have to wait until the next violation
        int SHIFT__HOURS = EventManagerUtil.getShiftHoursAmount(ruleSet, driver.getJurisdictionCode());

        // Get off duty status time from latest shift
        double off_duty_hours = EventBL.GetOffTimeFromStartShift(driver, driverAcum, actualEvent,
                EventBL.GetEventsByTimestamps(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp(), actualEvent.getTimestamp()));

        // Off-duty hours found among the events from shift start to the current event's timestamp
        // extend the window, so the result equals shift start plus SHIFT__HOURS and
        // off_duty_hours, plus exemption. For example, 16 allowed, 2 off and a shift begun 10
        // hours ago leave 8 hours, which is now plus 28800.
        long nextTime = (long) (now + ((SHIFT__HOURS + off_duty_hours) - ((now - driverAcum.getShiftStartTimestamp()) / 3600d)) * 3600) + (long) (amountExemption * 3600);

        if (nextTime > now){
            int type = EventManagerUtil.getShiftViolationCode(ruleSet);
            String violationMessage = MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, SHIFT__HOURS);

            nextViolation = new Violation(driverAcum.getHosDriverId(), nextTime, nextTime, type, violationMessage);
            ApolloLogger.getInstance().d(TAG, "In buildNextShiftViolation Triggered violation: " + violationMessage + new Gson().toJson(nextViolation));
        }

        return nextViolation;
    }

    // reset daily driver acumulatives
    private static void ResetDay(DriverAcum driverAcum) {
        // Zeroes only daily counters (driving, on, off and sb ones) in place on the object given;
        // shift and cycle totals are left as they are. Its only caller here passes da.
        driverAcum.setDrvDailyAcum(0.0);
        driverAcum.setOff10HDaily(0);
        driverAcum.setOff8HDailyAcum(0.0d);
        driverAcum.setOffDailyAcum(0.0d);
        driverAcum.setOnDailyAcum(0.0d);
        driverAcum.setSb10HDaily(0);
        driverAcum.setSb8H(0);
        driverAcum.setSb8HDaily(0d);
        driverAcum.setSbDailyAcum(0.0d);
        driverAcum.setOff2HDailyAcum(0d);
    }
}
