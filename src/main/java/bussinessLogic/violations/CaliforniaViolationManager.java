/*
 * Predicts a driver's next hours-of-service violation from the latest duty event, the driver's
 * running totals and the rule set passed in. Both public entry points read the new duty status and
 * measure the hours since that event against the clock in epoch seconds. For rest statuses they
 * first decide whether the rest has already reset the shift or the cycle. Each private builder
 * turns one limit (rest break, shift on-duty, shift driving, cycle on-duty) into an absolute
 * deadline in seconds, moved later by the exemption hours. A builder returns a Violation only if
 * that deadline is still in the future; getNextViolation keeps the earliest candidate and
 * getNextViolations returns all of them.
 */
package bussinessLogic.violations;

import android.content.Context;

import apollo.hos.R;

import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.split.SplitManagerBL;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

/**
 * Holds no per-call state; every result is rebuilt from the arguments, the stored events and the
 * current clock.
 */
public class CaliforniaViolationManager implements ViolationManager {

    private static final String TAG = "CaliforniaViolationManager";

    /**
     * Looks up the event that started the last break; without it no break deadline can be computed
     * and null is returned. The hours driven since that break are the difference of the two
     * events' dAcum values, and delta adds the hours elapsed since actualEvent. The remaining
     * driving before a break is shiftBreaksTime minus both, converted to seconds from now.
     * Example: 8 break hours, a dAcum gap of 5 and delta 1 give currentHosTime + 7200 seconds,
     * plus any exemption.
     */
    private Violation buildNextBreakViolation(Event actualEvent, DriverAcum driverAcum, String subPast, double delta, long currentHosTime, int ruleSet, double amountExemption) {

        Event rset;
        Violation breakViolation;
        rset = EventBL.GetEvent(actualEvent.getHosDriverId(), driverAcum.getLastBreakTimestamp());
        if (rset != null) {
            breakViolation = null;
            Context context = MyApplication.GetAppContext();

            double shiftBreaksTime = EventManagerUtil.GetShiftBreakHoursAmount(ruleSet);

            Double shiftBreakViolationTimestampDouble = (double) currentHosTime + (((shiftBreaksTime - ((double) (actualEvent.getdAcum() - rset.getdAcum()))) - delta) * 3600.0);

            // longValue truncates toward zero, so fractional seconds are dropped before the
            // exemption hours are added.
            Long shiftBreakViolationTimestamp = shiftBreakViolationTimestampDouble.longValue() + (long) (amountExemption * 3600.0);

            // A deadline at or before now means the limit has already been reached or passed, so
            // no future violation is produced and null is returned.
            if (shiftBreakViolationTimestamp > currentHosTime) {
                String strViolation = context.getString(R.string.break_minutes);

                // 4: break violation type
                breakViolation = new Violation(driverAcum.getHosDriverId(), shiftBreakViolationTimestamp, shiftBreakViolationTimestamp,
                        4, strViolation);

                ApolloLogger.getInstance().d(TAG, "In buildNextBreakViolation Triggered violation: " + strViolation + new Gson().toJson(breakViolation));

            }
            return breakViolation;
        }

        return null;
    }

    /**
     * The cycle deadline is anchored at locationTime, which the callers pass as the event's
     * timestamp, rather than at now. The cycle hours left after onCycleAcum are added to it.
     * Example: 70 cycle hours with 60 accumulated give locationTime + 36000 seconds, plus 3600 per
     * exemption hour; if the result is not after currentHosTime, null is returned.
     */
    private Violation buildNextOnDutyCycleViolation(DriverAcum driverAcum, String subPast, long locationTime, long currentHosTime, int onDutyCycleHours, int ruleSet, double amountExemption) {
        Double onDutyCycleDouble = ((double) onDutyCycleHours - driverAcum.getOnCycleAcum()) * 3600.0;

        Long onDutyCycleViolationTimestamp = onDutyCycleDouble.longValue() + locationTime + (long) (3600.0 * amountExemption);
        Violation onDutyCycleViolation = null;

        if (onDutyCycleViolationTimestamp > currentHosTime) {
            // The violation code depends on the rule set, and the message embeds the configured
            // cycle hours.
            int code = EventManagerUtil.getOnDutyCycleViolationCode(ruleSet);
            Context context = MyApplication.GetAppContext();
            String strViolation = context.getString(R.string.hours_cycle_onDuty, onDutyCycleHours);

            onDutyCycleViolation = new Violation(driverAcum.getHosDriverId(), onDutyCycleViolationTimestamp, onDutyCycleViolationTimestamp, code, strViolation);

            ApolloLogger.getInstance().d(TAG, "In buildNextOnDutyCycleViolation Triggered violation: " + strViolation + new Gson().toJson(onDutyCycleViolation));
        }
        return onDutyCycleViolation;
    }

    /**
     * The driving-limit deadline is measured from now. Both the hours already on drvShiftAcum and
     * the delta hours elapsed since the event are taken off drivingShiftHours. Example: 11
     * allowed, 6 accumulated and delta 2 leave 3 hours, so the deadline is currentHosTime + 10800
     * seconds. A remainder that, after the exemption, does not land after now yields null.
     */
    private Violation buildNextShiftDrivingViolation(DriverAcum driverAcum, String subPast, double delta, long currentHosTime, int drivingShiftHours, int ruleSet, double amountExemption) {
        Violation drvShiftViolation = null;
        Double drvShiftViolationTimestampDouble = ((double) drivingShiftHours - driverAcum.getDrvShiftAcum() - delta) * 3600.0;
        Long drvShiftViolationTimestamp = drvShiftViolationTimestampDouble.longValue() + currentHosTime + (long) (3600.0 * amountExemption);
        if (drvShiftViolationTimestamp > currentHosTime) {
            int code = EventManagerUtil.getDrivingShiftViolationCode(ruleSet);
            Context context = MyApplication.GetAppContext();
            String strViolation = context.getString(R.string.hours_driving, drivingShiftHours);

            drvShiftViolation = new Violation(driverAcum.getHosDriverId(), drvShiftViolationTimestamp, drvShiftViolationTimestamp, code, strViolation);

            ApolloLogger.getInstance().d(TAG, "In buildNextShiftDrivingViolation Triggered violation: " + strViolation + new Gson().toJson(drvShiftViolation) );
        }
        return drvShiftViolation;
    }

    /**
     * The shift on-duty deadline is anchored at actualEvent's timestamp: the allowed shift hours
     * minus the shift on-duty total, plus credits when the driver is in a rest status that can
     * form or extend a split. onAcum is on-duty time forgiven from the total, and
     * offDutyTimeDouble is rest time added to the window. Both stay zero for rule sets outside the
     * listed group and for statuses other than SB, OFF, PU and ON-WT.
     */
    private Violation buildNextShiftOnDutyViolation(Event actualEvent, DriverAcum driverAcum, long currentHosTime, int onDutyShiftHours, int ruleSet, double amountExemption) {
        // Seconds, then hours, since the current event began; this value is used both as a rest
        // length and as the extension added to the window.
        double driverHosTime = currentHosTime - actualEvent.getTimestamp();
        double driverHosHours = driverHosTime / 3600;

        double splitOffAcum = 0;
        boolean validSBPU = false;
        boolean reapplyRuleException = Utils.isUSA(ruleSet) || Utils.isFlorida(ruleSet) || Utils.isMichigan(ruleSet) || Utils.isAlaska(ruleSet)
         || Utils.isCalifornia(ruleSet) || Utils.isAsphalt(ruleSet) || Utils.isOversized(ruleSet);

        double onAcum = 0.0;

        String newDriverStatus = actualEvent.getNewDriverStatus();

        // ON-WT passes this gate but gets no offDutyDuration, and none of the branches below match
        // it, so its deadline stays the plain one.
        if (reapplyRuleException && ("SB".equals(newDriverStatus)
                    || "OFF".equals(newDriverStatus)
                    || "PU".equals(newDriverStatus) ||
                "ON-WT".equals(newDriverStatus))){
            validSBPU = true;
        }
        Event splitOffEvent = null;

        // Extra hours added to the shift when an off-duty split applies
        Double offDutyTimeDouble = 0.0;

        if (validSBPU) {

            double offDutyDuration = 0.0;
            if (newDriverStatus.equals("OFF") || newDriverStatus.equals("PU") || newDriverStatus.equals("SB")) {
                // Total rest length: the off-duty time before this event, as reported for the rule
                // set, plus the hours since it.
                offDutyDuration = EventManagerUtil.getOffDutyDuration(ruleSet, actualEvent) + driverHosHours;
            }

            if (reapplyRuleException) {
                // A sleeper stretch of at least 7 hours, while the totals flag an off split,
                // triggers a search. The search covers the current shift's events, from shift
                // start up to now, for an earlier rest period that pairs with this one.
                if ("SB".equals(newDriverStatus) && driverHosHours >= 7.0 && driverAcum.getOffSplit() == 1) {
                    List<Event> except = EventBL.GetEventsByTimestamps(actualEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp(), currentHosTime);
                    if (except.size() > 0) {
                        splitOffEvent = SplitManagerBL.checkOffTimeEventForSplit(driverAcum.getShiftStartTimestamp(), driverHosHours, except);

                        // Matching the current event itself is not a split. When the partner rest
                        // lies after the shift start, its on-duty total plus this event's off
                        // total is forgiven; otherwise only this event's off total is forgiven.
                        if (splitOffEvent != null && splitOffEvent.getTimestamp() != actualEvent.getTimestamp()) {
                            onAcum = (splitOffEvent.getTimestamp() > driverAcum.getShiftStartTimestamp()) ? splitOffEvent.getOnAcum() + actualEvent.getOffAcumUSA() : actualEvent.getOffAcumUSA();
                            offDutyTimeDouble = offDutyTimeDouble + driverHosHours;
                        }
                    }
                } else if (offDutyDuration >= 2.0) {
                    splitOffEvent = EventManagerUtil.VerifyExistSplit(actualEvent, driverAcum, offDutyDuration);
                    if (splitOffEvent != null) {
                        // If this event's off total is under 2 hours, the same credit rule as
                        // above applies. Otherwise splitOffAcum, still 0 here, is used, so no
                        // on-duty time is forgiven.
                        onAcum = (actualEvent.getOffAcumUSA() < 2.0) ? (splitOffEvent.getTimestamp() > driverAcum.getShiftStartTimestamp()) ? splitOffEvent.getOnAcum() + actualEvent.getOffAcumUSA() : actualEvent.getOffAcumUSA() : splitOffAcum;
                        offDutyTimeDouble = offDutyTimeDouble + driverHosHours;
                    }
                }

                // && binds tighter than ||, so this reads as (SB for 7 hours or more) or any PU.
                // Without a split partner, such rest still pauses the shift clock by its elapsed
                // hours.
                if (splitOffEvent == null && ("SB".equals(actualEvent.getNewDriverStatus()) && driverHosHours >= 7.0 || "PU".equals(actualEvent.getNewDriverStatus()))) {
                    offDutyTimeDouble = offDutyTimeDouble + driverHosHours;
                }
            }
        }

        // Example: 14 shift hours, onShiftAcum 10, no credit and no rest give a deadline 4 hours
        // after the event. The same case in PU for 3 hours gives offDutyTimeDouble 3 and a
        // deadline 7 hours after the event, so the deadline keeps moving with the clock during
        // rest.
        Double shiftOnDutyViolationTimestampDouble = ((double) offDutyTimeDouble + ((double) onDutyShiftHours - (driverAcum.getOnShiftAcum() - onAcum))) * 3600.0;

        Long shiftOnDutyViolationTimestamp = actualEvent.getTimestamp() + shiftOnDutyViolationTimestampDouble.longValue() + (long) (amountExemption * 3600.0);

        Violation shiftOnDutyViolation = null;
        // As with the other builders, only a deadline strictly after now produces a violation.
        if (shiftOnDutyViolationTimestamp > currentHosTime) {
            int code = EventManagerUtil.getOnDutyShiftViolationCode(ruleSet);
            Context context = MyApplication.GetAppContext();
            String strViolation = context.getString(R.string.hours_onDuty, onDutyShiftHours);

            shiftOnDutyViolation = new Violation(driverAcum.getHosDriverId(), shiftOnDutyViolationTimestamp, shiftOnDutyViolationTimestamp,
                    code, strViolation);

            ApolloLogger.getInstance().d(TAG, "In buildNextShiftOnDutyViolation Triggered violation: " + strViolation + new Gson().toJson(shiftOnDutyViolation) );

        }

        return shiftOnDutyViolation;
    }

    /**
     * Returns the single earliest future violation, or null. Rest statuses are tested for a reset
     * first: the rest hours before the event plus the hours since it are compared with the rule
     * set's shift and cycle reset thresholds.
     */
    @Override
    public Violation getNextViolation(Driver driver, Event actualEvent, DriverAcum driverAcum, int ruleSet, int drivingShiftHours, int onDutyShiftHours, int onDutyCycleHours, int drivingDailyHours, int extraHours, double amountExemption) {

        ApolloLogger.getInstance().d(TAG, "getNextViolation: driver:" + new Gson().toJson(driver) + " actualEvent: " + new Gson().toJson(actualEvent) + " driverAcum: "
                + new Gson().toJson(driverAcum) + " ruleSet: " + ruleSet + " drivingShiftHours: " + drivingShiftHours + " onDutyShiftHours: "
                + onDutyShiftHours + " onDutyCycleHours: " + onDutyCycleHours + " drivingDailyHours : " + drivingDailyHours + " amountExemption: " + amountExemption);

        String subPast = EventBL.GetNewDutyStatus(actualEvent);

        long currentTimeStamp = System.currentTimeMillis() / 1000L;
        Double interval = (currentTimeStamp - actualEvent.getTimestamp()) / 3600.0;

        Violation retVal = null;

        boolean hasResetShift = false;
        boolean hasResetCycle = false;

        // Only OFF, PU and SB count as rest; ON-WT and every other status skip the reset check, so
        // both flags stay false.
        boolean isOff = subPast.equals("OFF") || subPast.equals("PU") || subPast.equals("SB");
        if (isOff) {

            int shiftResetHours = EventManagerUtil.getShiftResetHours(ruleSet);
            int cycleResetHours = EventManagerUtil.getCycleResetHours(ruleSet, driverAcum);

                double hosTime  = interval + EventManagerUtil.getOffDutyDuration(ruleSet, actualEvent);
                hasResetShift = (hosTime >= shiftResetHours);
                hasResetCycle = (hosTime >= cycleResetHours);

        }

        // A completed shift reset clears every shift-level limit, so the break, shift on-duty and
        // shift driving candidates are built only when no reset has happened. The break and
        // driving limits apply only while the new status is D.
        if (!hasResetShift) {
            Violation candidateViolation = null;

            // Tentative violation
            if (subPast.equals("D")) {
                candidateViolation = this.buildNextBreakViolation(actualEvent, driverAcum, subPast, interval, currentTimeStamp, ruleSet, amountExemption);
                if (candidateViolation != null){
                    retVal = candidateViolation;
                }
            }

            candidateViolation = this.buildNextShiftOnDutyViolation(actualEvent, driverAcum, currentTimeStamp, onDutyShiftHours, ruleSet, amountExemption);

            // Strict < keeps the earlier-built candidate on equal timestamps, so ties favour
            // break, then shift on-duty, then shift driving, then cycle.
            if (candidateViolation != null && (retVal == null || candidateViolation.getViolationTimestamp() < retVal.getViolationTimestamp())) {
                retVal = candidateViolation;
            }

            if (subPast.equals("D")) {
                candidateViolation = this.buildNextShiftDrivingViolation(driverAcum, subPast, interval, currentTimeStamp, drivingShiftHours, ruleSet, amountExemption);
                if (candidateViolation != null && (retVal == null || candidateViolation.getViolationTimestamp() < retVal.getViolationTimestamp())) {
                    retVal = candidateViolation;
                }
            }
        }

        // The cycle limit is checked only when the driver is not resting. Since hasResetCycle can
        // become true only for rest statuses, the cycle candidate is always built for any other
        // status.
        if (!hasResetCycle && !isOff) {

                Violation candidateViolation;
                candidateViolation = this.buildNextOnDutyCycleViolation(driverAcum, subPast, actualEvent.getTimestamp(), currentTimeStamp, onDutyCycleHours, ruleSet, amountExemption);
                if (candidateViolation != null && (retVal == null || candidateViolation.getViolationTimestamp() < retVal.getViolationTimestamp())) {
                    retVal = candidateViolation;
                }
        }

        ApolloLogger.getInstance().d(TAG, "Returning stored violation: " + retVal);

        return retVal;
    }

    /**
     * Makes the same decisions as getNextViolation but returns every future candidate instead of
     * the earliest, in build order: break, shift on-duty, shift driving, cycle. An empty list
     * means no limit applies, for instance right after both a shift and a cycle reset.
     */
    @Override
    public List<Violation> getNextViolations(Driver driver, Event actualEvent, DriverAcum driverAcum, int ruleSet, int drivingShiftHours, int onDutyShiftHours, int onDutyCycleHours, int drivingDailyHours, int extraHours, double amountExemption) {

        ApolloLogger.getInstance().d(TAG, "getNextViolation: driver:" + new Gson().toJson(driver) + " actualEvent: " + new Gson().toJson(actualEvent) + " driverAcum: "
                + new Gson().toJson(driverAcum) + " ruleSet: " + ruleSet + " drivingShiftHours: " + drivingShiftHours + " onDutyShiftHours: "
                + onDutyShiftHours + " onDutyCycleHours: " + onDutyCycleHours + " drivingDailyHours : " + drivingDailyHours + " amountExemption: " + amountExemption);

        List<Violation> retVal = new ArrayList();

        String subPast = EventBL.GetNewDutyStatus(actualEvent);

        // Whole epoch seconds, the same unit as event timestamps and the builders' deadlines.
        long currentTimeStamp = System.currentTimeMillis() / 1000L;
        double interval = (currentTimeStamp - actualEvent.getTimestamp()) / 3600.0;

        boolean hasResetShift = false;
        boolean hasResetCycle = false;

        boolean isOff = subPast.equals("OFF") || subPast.equals("PU") || subPast.equals("SB");
        if (isOff) {
            int shiftResetHours = EventManagerUtil.getShiftResetHours(ruleSet);
            int cycleResetHours = EventManagerUtil.getCycleResetHours(ruleSet, driverAcum);

            double hosTime = interval + EventManagerUtil.getOffDutyDuration(ruleSet, actualEvent);
            hasResetShift = (hosTime >= shiftResetHours);
            hasResetCycle = (hosTime >= cycleResetHours);
        }

        if (!hasResetShift) {
            Violation candidateViolation = null;

            // Tentative violation
            if (subPast.equals("D")) {
                candidateViolation = this.buildNextBreakViolation(actualEvent, driverAcum, subPast, interval, currentTimeStamp, ruleSet, amountExemption);
                if (candidateViolation != null) {
                    retVal.add(candidateViolation);
                }
            }

            candidateViolation = this.buildNextShiftOnDutyViolation(actualEvent, driverAcum, currentTimeStamp, onDutyShiftHours, ruleSet, amountExemption);
            if (candidateViolation != null) {
                retVal.add(candidateViolation);
            }

            if (subPast.equals("D")) {
                candidateViolation = this.buildNextShiftDrivingViolation(driverAcum, subPast, interval, currentTimeStamp, drivingShiftHours, ruleSet, amountExemption);
                if (candidateViolation != null) {
                    retVal.add(candidateViolation);
                }
            }
        }

        // The cycle candidate is added last, so the list is in build order, not sorted by
        // deadline.
        if (!hasResetCycle && !isOff) {
            Violation candidateViolation;
            candidateViolation = this.buildNextOnDutyCycleViolation(driverAcum, subPast, actualEvent.getTimestamp(), currentTimeStamp, onDutyCycleHours, ruleSet, amountExemption);
            if (candidateViolation != null) {
                retVal.add(candidateViolation);
            }
        }

        ApolloLogger.getInstance().d(TAG, "Returning stored violations: "  + new Gson().toJson(retVal));

        return retVal;
    }
}
