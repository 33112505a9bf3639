/*
 * Predicts when a driver will next break an hours-of-service limit, working from the driver's
 * latest duty event, the stored accumulators and the current clock in epoch seconds. Both public
 * entry points follow the same flow. First they check whether time already spent in OFF, PU or SB
 * reaches the ruleset's shift or cycle reset. Then they call up to four private builders, for the
 * break, on-duty shift, driving shift and on-duty cycle limits. Each builder turns the remaining
 * hours, plus any exemption hours, into a timestamp and returns null when that moment is not after
 * the current time; one entry point keeps only the earliest result, the other returns them all.
 */
package bussinessLogic.violations;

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
 * Holds no instance fields, only constants, and each call reads the system clock itself, so
 * results depend on when the call is made.
 */
public class USAViolationManager implements ViolationManager {

    private static final String TAG = "USAViolationManager";

    //Minimum off duty hours to look for a split
    private static final double OFF_MIN_LIMIT = 2.0;

    /**
     * Returns the candidate with the smallest timestamp, or null when none applies. Candidates are
     * compared with a strict less-than, so on a tie the one built first wins, in the order break,
     * on-duty shift, driving shift, on-duty cycle. The driver and drivingDailyHours arguments
     * appear only in the log line, and usaTotalDays is not read.
     */
    @Override
    public Violation getNextViolation(Driver driver,
                                 Event actualEvent,
                                 DriverAcum driverAcum,
                                 int ruleSet,
                                 int drivingShiftHours,
                                 int onDutyShiftHours,
                                 int onDutyCycleHours,
                                 int drivingDailyHours,
                                 int usaTotalDays,
                                 double amountExemption){


        ApolloLogger.getInstance().d(TAG, "getNextViolation: driver:" + new Gson().toJson(driver) + " actualEvent: " +  new Gson().toJson(actualEvent) + " driverAcum: " + new Gson().toJson(driverAcum) + " ruleSet: " + ruleSet + " drivingShiftHours: " + drivingShiftHours + " onDutyShiftHours: " + onDutyShiftHours + " onDutyCycleHours: " + onDutyCycleHours+ " drivingDailyHours : " + drivingDailyHours + " amountExemption: " + amountExemption);
        Violation nextViolation = null;

        // Every branch below keys off this status string, compared against the codes D, OFF, PU
        // and SB.
        String currentDutyStatus = EventBL.GetNewDutyStatus(actualEvent);
        // Whole epoch seconds; event timestamps are subtracted from it directly, so they are
        // treated as seconds too.
        long now = System.currentTimeMillis()/1000;
        // Fractional hours since the current event started; an event that began 5400 s ago gives
        // 1.5.
        double elapsedHours = ((((double)now - (double)actualEvent.getTimestamp())/3600));
        // True only for the resting statuses OFF, PU and SB. Only these can earn a reset, and the
        // same flag later blocks the cycle check.
        boolean evaluateViolations = currentDutyStatus.equals("OFF") || currentDutyStatus.equals("PU") || currentDutyStatus.equals("SB");

        boolean cycleReset = false;
        boolean shiftReset = false;

        if (evaluateViolations) {
            int shiftResetHours = EventManagerUtil.getShiftResetHours(ruleSet);
            int cycleResetHours = EventManagerUtil.getCycleResetHours(ruleSet, driverAcum);

            //If current status is a status which doesn't require a violation we have to verify if a reset will
            //prevent the next violations
            double offCycleAcum = elapsedHours + EventManagerUtil.getOffDutyDuration(ruleSet, actualEvent);
            // Off time is the hours returned by getOffDutyDuration for this ruleset plus the hours
            // since the event began. For example, 3 returned plus 7.5 elapsed gives 10.5, which
            // reaches a 10-hour shift reset but not a 34-hour cycle reset.
            if (offCycleAcum >= Double.valueOf(shiftResetHours))
                shiftReset = true;
            if (offCycleAcum >= Double.valueOf(cycleResetHours))
                cycleReset = true;

            ApolloLogger.getInstance().d(TAG, "shiftResetHours: " + shiftResetHours + " cycleResetHours: " + cycleResetHours + " offAcum:" + offCycleAcum + " cycleReset: " + cycleReset + " shiftReset: " + shiftReset);
        }

        //If current status is a status which doesn't require a violation we have to verify if a reset will
        //prevent the next violations
        if (!shiftReset) {
            // Once the shift reset is reached, all three shift-level checks are skipped. Within
            // them, the rest-break check is left out for ruleset codes 7 and 16 and runs only
            // while driving.
            if (ruleSet != 7 && ruleSet != 16) {
                if (currentDutyStatus.equals("D")) {
                    Violation nextBreakViolation = buildNextBreakViolation(actualEvent, driverAcum, currentDutyStatus, elapsedHours, now, ruleSet, amountExemption);
                    if (nextBreakViolation != null)
                        nextViolation = nextBreakViolation;

                    ApolloLogger.getInstance().d(TAG, "NextViolation 1 :" + new Gson().toJson(nextViolation));
                }
            }

            // Runs in every status, resting ones included, because its builder can stretch the
            // limit by rest and split time instead of simply counting down.
            Violation nextOnDutyShiftViolation = buildNextShiftOnDutyViolation(actualEvent, driverAcum, now, onDutyShiftHours, ruleSet, amountExemption);
            if (nextOnDutyShiftViolation != null) {
                if (nextViolation != null) {
                    if (nextOnDutyShiftViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp()) {
                        nextViolation = nextOnDutyShiftViolation;
                        ApolloLogger.getInstance().d(TAG, "NextViolation 2 :" + new Gson().toJson(nextOnDutyShiftViolation));
                    } else {
                        ApolloLogger.getInstance().d(TAG, "NextViolation not recorded 1");
                    }
                } else {
                    nextViolation = nextOnDutyShiftViolation;
                    ApolloLogger.getInstance().d(TAG, "NextViolation 3 :" + new Gson().toJson(nextOnDutyShiftViolation));
                }
            }

            // Driving shift time only grows while driving, so no driving-shift deadline is
            // predicted in other statuses.
            if (currentDutyStatus.equals("D")) {
                Violation nextShiftDrivingViolation = buildNextShiftDrivingViolation(driverAcum, currentDutyStatus, elapsedHours, now, drivingShiftHours, ruleSet, amountExemption);
                if (nextShiftDrivingViolation != null) {
                    if (nextViolation != null) {
                        if (nextShiftDrivingViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp()) {
                            nextViolation = nextShiftDrivingViolation;
                            ApolloLogger.getInstance().d(TAG, "NextViolation 4 :" + new Gson().toJson(nextShiftDrivingViolation));
                        } else {
                            ApolloLogger.getInstance().d(TAG, "NextViolation not recorded 2");
                        }
                    } else {
                        nextViolation = nextShiftDrivingViolation;
                        ApolloLogger.getInstance().d(TAG, "NextViolation 5 :" + new Gson().toJson(nextShiftDrivingViolation));
                    }
                }

            }
        }

        // cycleReset can be true only when evaluateViolations is, so in effect this runs for every
        // status except OFF, PU and SB.
        if (!cycleReset && !evaluateViolations) {
            Violation nextOnDutyCycleViolation = buildNextOnDutyCycleViolation(driverAcum, currentDutyStatus, actualEvent.getTimestamp(), now, onDutyCycleHours, ruleSet, amountExemption);
            if (nextOnDutyCycleViolation != null) {
                if (nextViolation != null) {
                    if (nextOnDutyCycleViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp()) {
                        nextViolation = nextOnDutyCycleViolation;
                        ApolloLogger.getInstance().d(TAG, "NextViolation 6 :" + new Gson().toJson(nextOnDutyCycleViolation));
                    } else {
                        ApolloLogger.getInstance().d(TAG, "NextViolation not recorded 3");
                    }

                } else {
                    nextViolation = nextOnDutyCycleViolation;
                    ApolloLogger.getInstance().d(TAG, "NextViolation 7 :" + new Gson().toJson(nextOnDutyCycleViolation));
                }

            }
        }



        ApolloLogger.getInstance().d(TAG,"Returning stored violation: "+nextViolation);
        return nextViolation;
    }


    /**
     * Uses the same gating as getNextViolation but keeps every non-null candidate instead of only
     * the earliest. The list is never null and is empty when all checks are skipped or none
     * predicts a future violation. Entries keep the order break, on-duty shift, driving shift,
     * on-duty cycle and are not sorted by time.
     */
    @Override
    public List<Violation> getNextViolations(Driver driver,
                                             Event actualEvent,
                                             DriverAcum driverAcum,
                                             int ruleSet,
                                             int drivingShiftHours,
                                             int onDutyShiftHours,
                                             int onDutyCycleHours,
                                             int drivingDailyHours,
                                             int usaTotalDays,
                                             double amountExemption){


        ApolloLogger.getInstance().d(TAG, "getNextViolations: driver:" + new Gson().toJson(driver) + " actualEvent: " +  new Gson().toJson(actualEvent) + " driverAcum: " + new Gson().toJson(driverAcum) + " ruleSet: " + ruleSet + " drivingShiftHours: " + drivingShiftHours + " onDutyShiftHours: " + onDutyShiftHours + " onDutyCycleHours: " + onDutyCycleHours + " drivingDailyHours : " + drivingDailyHours + " amountExemption: " + amountExemption);
        List<Violation> nextViolations = new ArrayList<>();

        String currentDutyStatus = EventBL.GetNewDutyStatus(actualEvent);
        long now = System.currentTimeMillis()/1000;
        double elapsedHours = ((((double)now - (double)actualEvent.getTimestamp())/3600));
        boolean evaluateViolations = currentDutyStatus.equals("OFF") || currentDutyStatus.equals("PU") || currentDutyStatus.equals("SB");

        boolean cycleReset = false;
        boolean shiftReset = false;

        if (evaluateViolations) {
            int shiftResetHours = EventManagerUtil.getShiftResetHours(ruleSet);
            int cycleResetHours = EventManagerUtil.getCycleResetHours(ruleSet, driverAcum);

            //If current status is a status which doesn't require a violation we have to verify if a reset will
            //prevent the next violations
            double offAcum = elapsedHours + EventManagerUtil.getOffDutyDuration(ruleSet, actualEvent);
            // The reset test here matches the one in getNextViolation; if either copy changes
            // alone, the single and list results stop agreeing.
            if (offAcum >= Double.valueOf(shiftResetHours))
                shiftReset = true;
            if (offAcum >= Double.valueOf(cycleResetHours))
                cycleReset = true;
        }

        //If current status is a status which doesn't require a violation we have to verify if a reset will
        //prevent the next violations
        if (!shiftReset) {
            if (ruleSet != 7 && ruleSet != 16) {
               if (currentDutyStatus.equals("D")) {
                   Violation nextBreakViolation = buildNextBreakViolation(actualEvent, driverAcum, currentDutyStatus, elapsedHours, now, ruleSet, amountExemption);
                   if (nextBreakViolation != null)
                       nextViolations.add(nextBreakViolation);
               }
            }

            Violation nextOnDutyShiftViolation = buildNextShiftOnDutyViolation(actualEvent, driverAcum, now, onDutyShiftHours, ruleSet, amountExemption);
            if (nextOnDutyShiftViolation != null)
                nextViolations.add(nextOnDutyShiftViolation);


            if (currentDutyStatus.equals("D")) {
                Violation nextShiftDrivingViolation = buildNextShiftDrivingViolation(driverAcum, currentDutyStatus, elapsedHours, now, drivingShiftHours, ruleSet, amountExemption);
                if (nextShiftDrivingViolation != null)
                    nextViolations.add(nextShiftDrivingViolation);
            }
        }

        if (!cycleReset && !evaluateViolations) {
            Violation nextOnDutyCycleViolation = buildNextOnDutyCycleViolation(driverAcum, currentDutyStatus, actualEvent.getTimestamp(), now, onDutyCycleHours, ruleSet, amountExemption);
            if (nextOnDutyCycleViolation != null)
                nextViolations.add(nextOnDutyCycleViolation);
        }


        ApolloLogger.getInstance().d(TAG,"Returning stored violations: "+new Gson().toJson(nextViolations));
        return nextViolations;
    }


    /**
     * This function creates the next Break Violation object
     *
     * @param actualEvent  last Event from driver
     * @param driverAcum   actual Driver Accumulators
     * @param dutyStatus   actual Duty Status
     * @param amountExemption   exemption amount in hours
     * @return Violation object with next Violation
     */
    private Violation buildNextBreakViolation(Event actualEvent, DriverAcum driverAcum, String dutyStatus, double hours, long now, int ruleSet, double amountExemption) {
        // The last break is looked up by driver id and the stored last-break timestamp; when that
        // lookup gives null, no break violation is predicted.
        Event lastBreak = EventBL.GetEvent(actualEvent.getHosDriverId(), driverAcum.getLastBreakTimestamp());
        ApolloLogger.getInstance().d(TAG, "In buildNextBreakViolation lastBreak: " + new Gson().toJson(lastBreak));

        if (lastBreak != null) {
            // dAcum is treated as a running driving total per event, so the difference between the
            // two events plus the hours elapsed in the current one gives driving done since the
            // break.
            double diffOnDutyDrivingAcum = (actualEvent.getdAcum() - lastBreak.getdAcum()) + hours;//Accumulable driving hours from last break period's minutes, to last driving event
            double hoursToEight = EventManagerUtil.GetShiftBreakHoursAmount(ruleSet) - diffOnDutyDrivingAcum;//Hours to reach the break limit
            // Anchored at the current time, with exemption hours pushing the deadline later. For
            // example, a limit of 8 with 5 accumulated and 1 elapsed leaves 2 hours, so with no
            // exemption the violation falls at now + 7200.
            long breakVioTimestamp = (long) ((now) + (hoursToEight * 3600) + (amountExemption * 3600));
            // A limit already reached yields a timestamp at or before now, and nothing is
            // returned.
            if (breakVioTimestamp > now) {
                //It's necessary to add break minutes to next violation
                String message = MyApplication.GetAppContext().getString(R.string.break_minutes);
                // Type code 4 is used, and the same timestamp fills both time fields of the
                // violation.
                Violation nextBreakViolation = new Violation(driverAcum.getHosDriverId(), breakVioTimestamp, breakVioTimestamp, 4, message);

                ApolloLogger.getInstance().d(TAG, "Returning break violations: " + new Gson().toJson(nextBreakViolation));
                return nextBreakViolation;
            }
        }
        return null;
    }



    /**
     * This function creates the next On Duty Cycle Violation object
     *
     * @param driverAcum   actual Driver Accumulators
     * @param dutyStatus   actual Duty Status
     * @param now          timestamp of the last event
     * @param elapsed      current GMT timestamp
     * @param hours        total On Duty cycle hours
     * @return Violation object with next Violation
     */
    private Violation buildNextOnDutyCycleViolation(DriverAcum driverAcum, String dutyStatus, long now, long elapsed, int hours, int ruleSet, double amountExemption) {
        // Callers pass the event's start timestamp as now and the current epoch time as elapsed,
        // so this deadline counts from the start of the current event.
        double cycleHoursToViolation = hours - driverAcum.getOnCycleAcum(); //Hours to reach on duty cycle limit
        // Each term is truncated to whole seconds separately. For example, a 70-hour cycle with
        // 60.5 used leaves 9.5 hours, giving event start + 34200 s.
        long breakVioTimestamp = (long) (cycleHoursToViolation * 3600) + now + (long) (amountExemption * 3600);
        // Checked against the current time, so a cycle that is already exhausted yields null.
        if (breakVioTimestamp > elapsed) {
            int onDutyCycleViolationCode = EventManagerUtil.getOnDutyCycleViolationCode(ruleSet);
            String message = MyApplication.GetAppContext().getString(R.string.hours_cycle_onDuty, hours);
            Violation nextOnDutyCycleViolation = new Violation(driverAcum.getHosDriverId(), breakVioTimestamp, breakVioTimestamp, onDutyCycleViolationCode, message);

            ApolloLogger.getInstance().d(TAG, "In buildNextOnDutyCycleViolation Triggered violation: " + message + new Gson().toJson(nextOnDutyCycleViolation));
            return nextOnDutyCycleViolation;
        }
        return null;
    }



    /**
     * This function returns the next Driving Shift Violation object
     *
     * @param driverAcum    actual Driver Accumulators
     * @param dutyStatus     actual Duty Status
     * @param now           current GMT timestamp
     * @param elapsedHours  elapsed On Duty hours between last event and now
     * @param hours         total driving shift hours
     * @return Violation object with next Violation
     */
    private Violation buildNextShiftDrivingViolation(DriverAcum driverAcum, String dutyStatus, double elapsedHours, long now, int hours, int ruleSet, double amountExemption) {
        // Unlike the cycle builder, this deadline is anchored at now, so the hours already driven
        // in the current event are subtracted as elapsedHours.
        double hoursToShiftDriving = hours - driverAcum.getDrvShiftAcum() - elapsedHours;//Hours to reach driving shift limit
        // For example, an 11-hour limit with 8 driven before this event and 1 elapsed leaves 2
        // hours, giving now + 7200 with no exemption.
        long breakVioTimestamp = (long) (hoursToShiftDriving * 3600) + now + (long) (amountExemption * 3600);
        if (breakVioTimestamp > now) {
            int drivingShiftViolationCode = EventManagerUtil.getDrivingShiftViolationCode(ruleSet);
            String message = MyApplication.GetAppContext().getString(R.string.hours_driving, hours);
            Violation nextShiftDrivingViolation = new Violation(driverAcum.getHosDriverId(), breakVioTimestamp, breakVioTimestamp, drivingShiftViolationCode, message);

            ApolloLogger.getInstance().d(TAG, "In buildNextShiftDrivingViolation Triggered violation: " + message + new Gson().toJson(nextShiftDrivingViolation));
            return nextShiftDrivingViolation;
        }
        return null;
    }


    /**
     * This function returns the next On Duty Shift Violation object
     *
     * @param actualEvent   last Event from driver
     * @param driverAcum    actual Driver Accumulators
     * @param now           current GMT timestamp
     * @param hours         total shift On Duty hours
     * @param amountExemption   exemption amount in hours
     * @return Violation object with next Violation
     */
    private Violation buildNextShiftOnDutyViolation(Event actualEvent, DriverAcum driverAcum, long now, int hours, int ruleSet, double amountExemption) {
        // Computes the on-duty shift deadline from the event start. It widens the limit by rest
        // and split time only when the ruleset matches one of the listed predicates and the status
        // is SB, OFF, PU or ON-WT.
        ApolloLogger.getInstance().d(TAG, "In buildNextShiftOnDutyViolation: " + new Gson().toJson(actualEvent) + " driverAcum: " + new Gson().toJson(driverAcum) + " currentTime: " + now + " onDutyShiftHours: "+ hours + " ruleSet: " + ruleSet + " amountExemption: " + amountExemption);
        double offAcum = 0;
        double offAcumUS = 0;
        double offAcumUSFinal = 0;

        double elapsedHours = ((((double)now - (double)actualEvent.getTimestamp())/3600));

        // If none of these ruleset predicates matches, offAcumUS and offAcumUSFinal stay zero and
        // the plain limit applies.
        boolean isUsa = Utils.isUSA(ruleSet) || Utils.isUS7DaysSalesPerson(ruleSet) || Utils.isUS8DaysSalesPerson(ruleSet) || Utils.isFlorida(ruleSet) || Utils.isAlaska(ruleSet) ||
                Utils.isWisconsin(ruleSet) || Utils.isMaryland7DaysPropertyCarrying(ruleSet) || Utils.isMaryland8DaysPropertyCarrying(ruleSet) || Utils.isCalifornia(ruleSet) || Utils.isAsphalt(ruleSet) || Utils.isAlaska7DaysOilfield(ruleSet) || Utils.isOversized(ruleSet) || Utils.isMichigan(ruleSet);

        String status = actualEvent.getNewDriverStatus();
        // These comparisons put the constant first, so a null status just turns the adjustments
        // off; the status.equals call below runs only after one of them has matched.
        boolean isStatus = "SB".equals(status) || "OFF".equals(status) || "PU".equals(status) || "ON-WT".equals(status);

        if (isUsa && isStatus) {
            //Get offAcum from all configurations
            if (status.equals("OFF") || status.equals("PU") || status.equals("SB")) {
                // ON-WT leaves offAcum at zero, so it skips the split lookup and the fallback
                // below and gets no adjustment.
                offAcum = elapsedHours + EventManagerUtil.getOffDutyDuration(ruleSet, actualEvent);
            }

            ApolloLogger.getInstance().d(TAG, "offAcum: " + offAcum + " status: " + status);
            Event pastSplit = null;

            // When the driver has been in SB for at least 7 hours and offSplit is 1, the events
            // from shift start up to now are searched for an off period that pairs with the
            // current one.
            if ("SB".equals(status) && elapsedHours >= 7 && driverAcum.getOffSplit() == 1) {
                List<Event> lastsHosEventsAux = EventBL.GetEventsByTimestamps(actualEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp(), now);
                if (lastsHosEventsAux.size() > 0) {
                    pastSplit = SplitManagerBL.checkOffTimeEventForSplit(driverAcum.getShiftStartTimestamp(), elapsedHours, lastsHosEventsAux);
                    if (pastSplit != null) {
                        // A match on the current event itself gives no adjustment. Because
                        // pastSplit is then non-null, the fallback extension below is skipped as
                        // well.
                        if (pastSplit.getTimestamp() != actualEvent.getTimestamp()) {
                            // A split that began after shift start credits its onAcum plus this
                            // event's offAcumUSA back against on-duty time used; an earlier split
                            // credits offAcumUSA alone.
                            offAcumUS = (pastSplit.getTimestamp() > driverAcum.getShiftStartTimestamp() ? pastSplit.getOnAcum() + actualEvent.getOffAcumUSA() : actualEvent.getOffAcumUSA());
                            // Adding the elapsed rest to the allowance makes the deadline move
                            // later as the rest goes on.
                            offAcumUSFinal = offAcumUSFinal + elapsedHours;
                        }
                    }
                }
            } else {
                // Off time under OFF_MIN_LIMIT skips the split lookup, leaving only the fallback
                // below.
                if (offAcum >= OFF_MIN_LIMIT) {
                    pastSplit = EventManagerUtil.VerifyExistSplit(actualEvent, driverAcum, offAcum);

                    if (pastSplit != null) {
                        // The credit applies only while offAcumUSA is under OFF_MIN_LIMIT. At 2
                        // hours or more offAcumUS is 0, but the elapsed rest is still added.
                        if (actualEvent.getOffAcumUSA() < OFF_MIN_LIMIT) {
                            offAcumUS = (pastSplit.getTimestamp() > driverAcum.getShiftStartTimestamp() ? pastSplit.getOnAcum() + actualEvent.getOffAcumUSA() : actualEvent.getOffAcumUSA());
                        } else {
                            offAcumUS = 0;
                        }

                        offAcumUSFinal = offAcumUSFinal + elapsedHours;
                    }

                }
            }


            // Without a split, PU or an SB period of 7 hours or more still extends the limit by
            // the elapsed time; OFF without a split gets no extension.
            if (pastSplit == null && (("SB".equals(actualEvent.getNewDriverStatus()) && elapsedHours >= 7) || "PU".equals(actualEvent.getNewDriverStatus()))) {
                offAcumUSFinal = offAcumUSFinal + elapsedHours;
            }
        }

        // For example, a 14-hour limit with 10 on-duty hours used, status PU, 1 elapsed hour and
        // no split gives (14 + 1) - (10 - 0) = 5.
        double hoursToShiftOnDuty = (hours + offAcumUSFinal) - (driverAcum.getOnShiftAcum() - offAcumUS);
        // Anchored at the event start, so with the example above the deadline is event start + 5
        // h, which is 4 h from now. The elapsed hours added to the allowance cancel the time
        // already spent in this event.
        long breakVioTimestamp = actualEvent.getTimestamp() + (long) (hoursToShiftOnDuty * 3600) + (long) (amountExemption * 3600);
        // When the computed moment is not after now, no violation object is built and null is
        // returned.
        if (breakVioTimestamp > now) {
            int onDutyShiftViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(ruleSet);
            String message = MyApplication.GetAppContext().getString(R.string.hours_onDuty, hours);
            Violation nextShiftOnDutyViolation = new Violation(driverAcum.getHosDriverId(), breakVioTimestamp, breakVioTimestamp, onDutyShiftViolationCode, message);

            ApolloLogger.getInstance().d(TAG, "In buildNextShiftOnDutyViolation Triggered violation: " + message + new Gson().toJson(nextShiftOnDutyViolation));
            return nextShiftOnDutyViolation;
        }
        return null;
    }
}
