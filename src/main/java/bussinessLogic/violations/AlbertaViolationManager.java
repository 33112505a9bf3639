/*
 * Predicts when a driver will next break an hours-of-service limit, from the current duty status,
 * the time elapsed since the current event, the shift accumulators in DriverAcum and an exemption
 * allowance in hours. Both public entry points first decide whether the off-duty rest in progress
 * already resets the shift, in which case nothing is predicted. Otherwise they run the same five
 * private builders in a fixed order: getNextViolation keeps the earliest resulting timestamp, and
 * getNextViolations returns every non-null result. All timestamps are epoch seconds, and each
 * builder pushes its deadline later by the exemption converted to seconds.
 */
package bussinessLogic.violations;

import apollo.hos.R;

import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.rulesets.oilfieldCanada.EventManagerOilfieldCanada;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.Header;

import services.ApolloLogger;

import utils.MyApplication;

/**
 * Implements ViolationManager with no instance state, so one instance can serve any driver; event
 * history is read through EventBL, and violation codes and limits through EventManagerUtil, on
 * every call.
 */
public class AlbertaViolationManager implements ViolationManager {

    /**
     * Log tag passed to ApolloLogger by every method here.
     */
    private static final String TAG = "AlbertaViolationManager";

    /**
     * to check for violations
     * - 3H-4H must contains a 10 minute break,
     * - >4 <=6H must contains a 30 minute break
     */
    private Violation buildNextBreakShiftDrivingViolation(DriverAcum driverAcum, String dutyStatus, double drivingHoursElapsedFromEvent, long eventTimestamp,
                                                          Driver driver, Event actualEvent, long now, double drivingShiftLimit,
                                                          double onDutyShiftLimit, double amountExemption) {

        Violation violation = null;

        // Applies only while the driver is not driving, within the first half hour of the current
        // event, and while neither shift accumulator has reached its limit; any other case yields
        // null.
        if (dutyStatus.equals("D")
                || drivingHoursElapsedFromEvent >= 0.5
                || driverAcum.getDrvShiftAcum() >= drivingShiftLimit
                || driverAcum.getOnShiftAcum() >= onDutyShiftLimit) {
            return violation;
        }

        Header beforeEvent = null;
        // Looks up a driving event from the shift start relative to the current event, then the
        // event that follows it; without a driving event in the shift there is nothing to measure,
        // so null is returned.
        Header drivingEvent = EventBL.FindEventDriving(driver, driverAcum.getShiftStartTimestamp(), actualEvent);
        if (drivingEvent != null) {
            beforeEvent = EventBL.GetAfter(driver.getHosDriverId(), drivingEvent.getTimestamp());
        } else {
            return violation;
        }

        if (beforeEvent != null) {
            // Hours between the driving event and the event after it. This span picks the required
            // break length: 3 to 4 h inclusive asks for 10 minutes, above 4 up to 6 h asks for 30
            // minutes, and any other span yields null.
            double timeOffBetweenDrivingEvents = (beforeEvent.getTimestamp() - drivingEvent.getTimestamp()) / 3600D;
            // Whole minutes spent in the current non-driving event, rounded down; the 0.5 h check
            // above keeps this between 0 and 29.
            int totalMinutesDriving = (int) Math.floor(drivingHoursElapsedFromEvent * 60);

            if (timeOffBetweenDrivingEvents >= 3D
                    && timeOffBetweenDrivingEvents <= 4D
                    && totalMinutesDriving < 10) {
                int violationCode = EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet(), 10);
                long exemptionSeconds = (long) (amountExemption * 3600D);
                // Deadline is when the current break would reach 10 minutes, plus the exemption;
                // e.g. 6 minutes elapsed and no exemption gives now + 4 * 60 = now + 240 seconds.
                long violationTimestamp = now + (10 - totalMinutesDriving) * 60L + exemptionSeconds;

                violation = new Violation(driverAcum.getHosDriverId(), violationTimestamp, violationTimestamp, violationCode, " 10 Minutes break Shift Driving Violation");

                ApolloLogger.getInstance().d(TAG, "In buildNextBreakShiftDrivingViolation 1 Triggered violation: " + " 10 Minutes break Shift Driving Violation" + new Gson().toJson(violation));

            } else if (timeOffBetweenDrivingEvents > 4D
                    && timeOffBetweenDrivingEvents <= 6D
                    && totalMinutesDriving < 30) {

                // Same calculation with a 30 minute target; e.g. 12 minutes elapsed and a 0.5 h
                // exemption give now + 18 * 60 + 1800 = now + 2880 seconds.
                int violationCode = EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet(), 30);
                long exemptionSeconds = (long) (amountExemption * 3600D);
                long violationTimestamp = now + (30 - totalMinutesDriving) * 60L + exemptionSeconds;

                violation = new Violation(driverAcum.getHosDriverId(), violationTimestamp, violationTimestamp, violationCode, " 30 Minutes break Shift Driving Violation");

                ApolloLogger.getInstance().d(TAG, "In buildNextBreakShiftDrivingViolation 2 Triggered violation: " + " 30 Minutes break Shift Driving Violation" + new Gson().toJson(violation));
            }

        }

        return violation;
    }

    /**
     * to check after 6H of driving the driving must contains a 30M interval
     */
    private Violation buildNextBreakShiftDrivingViolation2(DriverAcum driverAcum, String dutyStatus, double drivingHoursElapsedFromEvent, long eventTimestamp,
                                                           Driver driver, Event actualEvent, long now, double drivingShiftLimit,
                                                           double onDutyShiftLimit, double amountExemption) {

        Violation violation = null;


        // Only while driving: the deadline falls when the current driving event reaches 6 hours,
        // measured from that event's elapsed time rather than from the shift accumulator.
        if (dutyStatus.equals("D")
                && drivingHoursElapsedFromEvent < 6D) {
            int violationCode = EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet(), 31);
            // E.g. 2.5 h driven in this event leaves 3.5 h, i.e. 12600 seconds, so the deadline is
            // now + 12600 + exemption seconds; the code lookup above is called with 31 rather than
            // the 30 used by the span-based break.
            double remainingDurationForViolation = 6D - drivingHoursElapsedFromEvent;
            long timeFromEventForViolation = (long) (remainingDurationForViolation * 3600D);
            long exemptionSeconds = (long) (amountExemption * 3600D);
            long violationTimestamp = timeFromEventForViolation + now + exemptionSeconds;

            violation = new Violation(driverAcum.getHosDriverId(), violationTimestamp, violationTimestamp, violationCode, " 30 Minutes break Shift Driving after 6 Hours Driving");

            ApolloLogger.getInstance().d(TAG, "In buildNextBreakShiftDrivingViolation2 Triggered violation: " + " 30 Minutes break Shift Driving after 6 Hours Driving" + new Gson().toJson(violation));

        }

        return violation;
    }


    /**
     * Predicts when the driving-time accumulator reaches drivingShiftLimit hours if driving
     * continues; timestamp is the current time in seconds as passed by both callers.
     */
    private Violation buildNextShiftDrivingViolation(DriverAcum driverAcum, String dutyStatus, double drivingHoursElapsedFromEvent,
                                                     long timestamp, int drivingShiftLimit, int ruleSet, double amountExemption) {
        Violation violation = null;

        if (dutyStatus.equals("D")) {

            // Hours left = limit minus hours already accumulated minus hours of the current
            // driving event, converted to seconds; e.g. 13 - 10 - 1.5 = 1.5 h gives 5400 seconds.
            // The value goes negative once the limit is passed.
            double remainingSecondsOffshoreDrivingLimit = (drivingShiftLimit - driverAcum.getDrvShiftAcum() - drivingHoursElapsedFromEvent) * 3600D;
            long exemptionSeconds = (long) (amountExemption * 3600D);
            long violationTimestamp = (long) (timestamp + remainingSecondsOffshoreDrivingLimit) + exemptionSeconds;

            // Returns a violation only when the deadline is still in the future, i.e. remaining
            // time plus exemption is positive; a limit already exceeded yields null.
            if (violationTimestamp > timestamp) {
                int violationCode = EventManagerUtil.getDrivingShiftViolationCode(ruleSet);
                // Description comes from a localized string resource formatted with the limit in
                // hours, so the application context must be available.
                String violationDescription = MyApplication.GetAppContext().getString(R.string.hours_driving, drivingShiftLimit);

                violation = new Violation(driverAcum.getHosDriverId(), violationTimestamp, violationTimestamp, violationCode, violationDescription);

                ApolloLogger.getInstance().d(TAG, "In buildNextShiftDrivingViolation Triggered violation: " + violationDescription + new Gson().toJson(violation));
            }
        }

        return violation;
    }

    /**
     * Same prediction as the driving one, but against the on-duty accumulator; it runs for every
     * status except OFF, PU, SB and ON-WT, so driving also counts toward on-duty time.
     */
    private Violation buildNextShiftOnDutyViolation(DriverAcum driverAcum, String dutyStatus, double drivingHoursElapsedFromEvent,
                                                    long timestamp, int onDutyShiftLimit, int ruleSet, double amountExemption) {
        Violation violation = null;

        if (!dutyStatus.equals("OFF")
                && !dutyStatus.equals("PU")
                && !dutyStatus.equals("SB")
                && !dutyStatus.equals("ON-WT")) {
            // E.g. a limit of 14, 11 h accumulated and 2 h in the current event leave 1 h, so the
            // deadline is now + 3600 + exemption seconds.
            double remainingSecondsOffshoreDrivingLimit = (onDutyShiftLimit - driverAcum.getOnShiftAcum() - drivingHoursElapsedFromEvent) * 3600D;
            long exemptionSeconds = (long) (amountExemption * 3600D);
            long violationTimestamp = (long) (timestamp + remainingSecondsOffshoreDrivingLimit) + exemptionSeconds;

            if (violationTimestamp > timestamp) {
                int violationCode = EventManagerUtil.getOnDutyShiftViolationCode(ruleSet);
                String violationDescription = MyApplication.GetAppContext().getString(R.string.hours_onDuty, onDutyShiftLimit);

                violation = new Violation(driverAcum.getHosDriverId(), violationTimestamp, violationTimestamp, violationCode, violationDescription);

                ApolloLogger.getInstance().d(TAG, "In buildNextShiftOnDutyViolation Triggered violation: " + violationDescription + new Gson().toJson(violation));
            }

        }

        return violation;
    }

    /**
     * Predicts the end of the elapsed shift window, where off-duty time taken since the shift
     * started extends the window; runs only for the same working statuses as the on-duty check.
     */
    private Violation buildNextShiftViolation(Event actualEvent, DriverAcum driverAcum, long timestamp, int ruleSet,
                                              String dutyStatus, Driver driver, double amountExemption) {
        Violation violation = null;

        if (!dutyStatus.equals("OFF")
                && !dutyStatus.equals("PU")
                && !dutyStatus.equals("SB")
                && !dutyStatus.equals("ON-WT")) {
            // Window length in hours depends on both the rule set and the driver's jurisdiction.
            int shiftLimit = EventManagerUtil.getShiftHoursAmount(ruleSet, driver.getJurisdictionCode());

            // Collects the driver's events from the shift start up to the current event so EventBL
            // can total the off-duty time within them.
            List<Event> events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp(), actualEvent.getTimestamp());
            double totalOffTime = EventBL.GetOffTimeFromStartShift(driver, driverAcum, actualEvent, events);

            // Off time is added to the shift limit and the elapsed shift time is subtracted,
            // leaving hours to the deadline; e.g. 2 h off, a 16 h limit and 10 h since shift start
            // leave 8 h, so the deadline is now + 28800 + exemption seconds.
            totalOffTime += shiftLimit;


            // Elapsed time is measured from the shift start to now, not to the start of the
            // current event.
            double elapsedTime = (timestamp - driverAcum.getShiftStartTimestamp()) / 3600D;

            totalOffTime -= elapsedTime;

            long exemptionSeconds = (long) (amountExemption * 3600D);

            long violationTimestamp = (long) (timestamp + totalOffTime * 3600D) + exemptionSeconds;

            // A window already used up, including the exemption, yields null.
            if (violationTimestamp > timestamp) {
                int violationCode = EventManagerUtil.getShiftViolationCode(ruleSet);
                String violationDescription = MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, shiftLimit);

                violation = new Violation(driverAcum.getHosDriverId(), violationTimestamp, violationTimestamp, violationCode, violationDescription);

                ApolloLogger.getInstance().d(TAG, "In buildNextShiftViolation Triggered violation: " + violationDescription + new Gson().toJson(violation));
            }
        }
        return violation;

    }

    /**
     * Returns the single earliest predicted violation, or null when the current rest resets the
     * shift or no builder finds one.
     */
    @Override
    public Violation getNextViolation(Driver driver, Event actualEvent, DriverAcum driverAcum, int ruleSet,
                                      int drivingShiftLimit, int onDutyShiftLimit, int offshoreDrivingDailyLimitAssetHours,
                                      int offshoreDrivingDailyLimitServiceHours, int periodic, double amountExemption) {

        ApolloLogger.getInstance().d(TAG, "getNextViolation: " +
                "driver:" + new Gson().toJson(driver) +
                " actualEvent: " + new Gson().toJson(actualEvent) +
                " driverAcum: " + new Gson().toJson(driverAcum) +
                " ruleSet: " + ruleSet +
                " drivingShiftHours: " + drivingShiftLimit +
                " onDutyShiftHours: " + onDutyShiftLimit +
                " onDutyCycleHours: " + offshoreDrivingDailyLimitAssetHours +
                " drivingDailyHours : " + offshoreDrivingDailyLimitServiceHours +
                " amountExemption: " + amountExemption);


        Violation violation = null;

        // now is taken once, in epoch seconds, and shared by every builder so all deadlines are
        // measured from the same instant.
        String dutyStatus = EventBL.GetNewDutyStatus(actualEvent);
        long now = System.currentTimeMillis() / 1000;
        // Hours since the current event began; used both in the reset check and by each builder as
        // the in-progress duration.
        double durationOfEventInHours = (now - actualEvent.getTimestamp()) / 3600D;

        // Off-duty duration that EventManagerUtil credits for this event under the rule set, added
        // to the current event's duration in the reset checks below as hours.
        double offshoreDrivingDailyLimitServiceHoursActual = (double) EventManagerUtil.getOffDutyDuration(ruleSet, actualEvent);

        // ON-WT is listed and then excluded, so this gate applies only to OFF, PU and SB. The
        // deferral day chooses the reset rule; deferral days other than 0, 1 or 2 skip the gate
        // and the builders run.
        if (((dutyStatus.equals("OFF"))
                || (dutyStatus.equals("PU"))
                || (dutyStatus.equals("SB"))
                || (dutyStatus.equals("ON-WT"))) && (!dutyStatus.equals("ON-WT"))) {
            if (driverAcum.getDeferralDay() == 0) {
                // Deferral day 0: a current rest long enough on its own ends the shift. Otherwise,
                // if credited off time plus the current rest reaches the reset length, off time is
                // recounted from the previous event without waiting time, and 8 hours or more ends
                // the shift.
                if (durationOfEventInHours >= EventManagerUtil.getShiftResetHours(ruleSet)) {
                    return violation;
                } else if ((offshoreDrivingDailyLimitServiceHoursActual + durationOfEventInHours) >= EventManagerUtil.getShiftResetHours(ruleSet)) {
                    // If no earlier event exists, the shift is not treated as reset and the
                    // builders still run.
                    Event beforeEvent = EventBL.GetBefore(driver.getHosDriverId(), actualEvent.getTimestamp());
                    if (beforeEvent != null) {
                        double countOffAcumWithoutWaitingTime = EventManagerOilfieldCanada.countOffAcumWithoutWaitingTime(beforeEvent, durationOfEventInHours, driver);
                        if (countOffAcumWithoutWaitingTime >= 8) {
                            return violation;
                        }
                    }
                }
            } else if (driverAcum.getDeferralDay() == 1) {
                // Deferral day 1: deferred off-duty time, held in minutes, counts toward an 8 hour
                // rest; e.g. 3 h credited, 4 h current and 90 deferred minutes give 8.5 h, so
                // nothing is predicted.
                if (offshoreDrivingDailyLimitServiceHoursActual + durationOfEventInHours + (driverAcum.getOffDutyTimeDeferred() / 60D) >= 8) {
                    return violation;
                }
            } else if (driverAcum.getDeferralDay() == 2 &&
                    (offshoreDrivingDailyLimitServiceHoursActual + durationOfEventInHours) >= (8 + (driverAcum.getOffDutyTimeDeferred() / 60D))) {
                // Deferral day 2: the deferred minutes raise the rest needed above 8 hours; e.g.
                // 120 deferred minutes require 10 h of credited plus current off time.
                return violation;
            }
        }

        Violation newViolation;

        // 10 or 30 minute break violations depending on the time between driving events
        newViolation = buildNextBreakShiftDrivingViolation(driverAcum, dutyStatus, durationOfEventInHours, actualEvent.getTimestamp(),
                driver, actualEvent, now, drivingShiftLimit, onDutyShiftLimit, amountExemption);

        // The first result is taken as is; each later one replaces the stored violation only if
        // strictly earlier, so on a tie the builder called first wins.
        if (newViolation != null) {
            violation = newViolation;
        }

        // 30 minute break violation after 6 hours of driving
        newViolation = buildNextBreakShiftDrivingViolation2(driverAcum, dutyStatus, durationOfEventInHours, actualEvent.getTimestamp(),
                driver, actualEvent, now, drivingShiftLimit, onDutyShiftLimit, amountExemption);

        if (newViolation != null && (violation == null || newViolation.getViolationTimestamp() < violation.getViolationTimestamp())) {
            violation = newViolation;
        }

        // The shift-limit builders get now as their base timestamp, while the break builders get
        // now separately next to the event start.
        newViolation = buildNextShiftDrivingViolation(driverAcum, dutyStatus, durationOfEventInHours, now,
                drivingShiftLimit, ruleSet, amountExemption);

        if (newViolation != null && (violation == null || newViolation.getViolationTimestamp() < violation.getViolationTimestamp())) {
            violation = newViolation;
        }


        newViolation = buildNextShiftOnDutyViolation(driverAcum, dutyStatus, durationOfEventInHours, now, onDutyShiftLimit, ruleSet, amountExemption);

        if (newViolation != null && (violation == null || newViolation.getViolationTimestamp() < violation.getViolationTimestamp())) {
            violation = newViolation;
        }


        newViolation = buildNextShiftViolation(actualEvent, driverAcum, now, ruleSet, dutyStatus, driver, amountExemption);

        if (newViolation != null && (violation == null || newViolation.getViolationTimestamp() < violation.getViolationTimestamp())) {
            violation = newViolation;
        }


        ApolloLogger.getInstance().d(TAG, "Returning stored violation: " + violation);

        return violation;
    }


    /**
     * Same gate and builders as getNextViolation, but returns every non-null prediction in builder
     * call order, unsorted, with at most five entries; an empty list, never null, means the rest
     * resets the shift or nothing was predicted.
     */
    @Override
    public List<Violation> getNextViolations(Driver driver, Event actualEvent, DriverAcum driverAcum, int ruleSet,
                                             int drivingShiftLimit, int onDutyShiftLimit, int offshoreDrivingDailyLimitAssetHours,
                                             int offshoreDrivingDailyLimitServiceHours, int periodic, double amountExemption) {


        ApolloLogger.getInstance().d(TAG, "getNextViolation2: " +
                "driver:" + new Gson().toJson(driver) +
                " actualEvent: " + new Gson().toJson(actualEvent) +
                " driverAcum: " + new Gson().toJson(driverAcum) +
                " ruleSet: " + ruleSet +
                " drivingShiftHours: " + drivingShiftLimit +
                " onDutyShiftHours: " + onDutyShiftLimit +
                " onDutyCycleHours: " + offshoreDrivingDailyLimitAssetHours +
                " drivingDailyHours : " + offshoreDrivingDailyLimitServiceHours +
                " amountExemption: " + amountExemption);

        List<Violation> violations = new ArrayList<>();

        String dutyStatus = EventBL.GetNewDutyStatus(actualEvent);
        long now = System.currentTimeMillis() / 1000;
        double durationOfEventInHours = (now - actualEvent.getTimestamp()) / 3600D;

        double offshoreDrivingDailyLimitServiceHoursActual = (double) EventManagerUtil.getOffDutyDuration(ruleSet, actualEvent);

        // Mirrors the reset gate in getNextViolation, returning the empty list where that method
        // returns null.
        if (((dutyStatus.equals("OFF"))
                || (dutyStatus.equals("PU"))
                || (dutyStatus.equals("SB"))
                || (dutyStatus.equals("ON-WT"))) && (!dutyStatus.equals("ON-WT"))) {
            if (driverAcum.getDeferralDay() == 0) {
                if (durationOfEventInHours >= EventManagerUtil.getShiftResetHours(ruleSet)) {
                    return violations;
                } else if ((offshoreDrivingDailyLimitServiceHoursActual + durationOfEventInHours) >= EventManagerUtil.getShiftResetHours(ruleSet)) {
                    Event beforeEvent = EventBL.GetBefore(driver.getHosDriverId(), actualEvent.getTimestamp());
                    if (beforeEvent != null) {
                        double countOffAcumWithoutWaitingTime = EventManagerOilfieldCanada.countOffAcumWithoutWaitingTime(beforeEvent, durationOfEventInHours, driver);
                        if (countOffAcumWithoutWaitingTime >= 8) {
                            return violations;
                        }
                    }
                }
            } else if (driverAcum.getDeferralDay() == 1) {
                if (offshoreDrivingDailyLimitServiceHoursActual + durationOfEventInHours + (driverAcum.getOffDutyTimeDeferred() / 60D) >= 8) {
                    return violations;
                }
            } else if (driverAcum.getDeferralDay() == 2 &&
                    (offshoreDrivingDailyLimitServiceHoursActual + durationOfEventInHours) >= (8 + (driverAcum.getOffDutyTimeDeferred()
                            / 60D))) {
                return violations;
            }
        }

        Violation newViolation;

        // 10 or 30 minute break violations depending on the time between driving events
        newViolation = buildNextBreakShiftDrivingViolation(driverAcum, dutyStatus, durationOfEventInHours, actualEvent.getTimestamp(),
                driver, actualEvent, now, drivingShiftLimit, onDutyShiftLimit, amountExemption);

        // No earliest-only selection here, so while driving the 6 hour break, driving, on-duty and
        // shift predictions can all appear together.
        if (newViolation != null) {
            violations.add(newViolation);
        }

        // 30 minute break violation after 6 hours of driving
        newViolation = buildNextBreakShiftDrivingViolation2(driverAcum, dutyStatus, durationOfEventInHours, actualEvent.getTimestamp(),
                driver, actualEvent, now, drivingShiftLimit, onDutyShiftLimit, amountExemption);

        if (newViolation != null) {
            violations.add(newViolation);
        }

        newViolation = buildNextShiftDrivingViolation(driverAcum, dutyStatus, durationOfEventInHours, now,
                drivingShiftLimit, ruleSet, amountExemption);

        if (newViolation != null) {
            violations.add(newViolation);
        }


        newViolation = buildNextShiftOnDutyViolation(driverAcum, dutyStatus, durationOfEventInHours, now, onDutyShiftLimit, ruleSet, amountExemption);

        if (newViolation != null) {
            violations.add(newViolation);
        }


        newViolation = buildNextShiftViolation(actualEvent, driverAcum, now, ruleSet, dutyStatus, driver, amountExemption);

        if (newViolation != null) {
            violations.add(newViolation);
        }


        ApolloLogger.getInstance().d(TAG, "Returning stored violations: " + new Gson().toJson(violations));

        return violations;
    }
}
