/*
 * Routes hours-of-service work for a driver to per-rule-set event managers, and holds the fixed
 * limit tables those rule sets use. Most dispatch methods read the driver's rule set id and walk
 * an if/else chain in which the first matching predicate wins. They call the matching manager's
 * static method and wrap the call in debug logging, plus a catch that reports to Crashlytics and
 * swallows the exception. The table methods map a rule set id, sometimes with a jurisdiction code
 * or flags, to hour amounts, reset hours, cycle lengths and violation codes, and fall back to 0
 * for ids they do not list before any extension is added. A few methods work out timestamps from
 * the device clock, and two derive deferral availability codes from the driver's events and
 * accumulators.
 */
package bussinessLogic.rulesets;

import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.rulesets.alaska.EventManagerAlaska;
import bussinessLogic.rulesets.alaska.EventManagerDynamicAlaskaBL;
import bussinessLogic.rulesets.alberta.EventDynamicManagerAlbertaBL;
import bussinessLogic.rulesets.alberta.EventManagerAlberta;
import bussinessLogic.rulesets.asphalt.EventManagerAsphalt;
import bussinessLogic.rulesets.asphalt.EventManagerDynamicAsphaltBL;
import bussinessLogic.rulesets.california.EventManagerCalifornia;
import bussinessLogic.rulesets.california.EventManagerDynamicCaliforniaBL;
import bussinessLogic.rulesets.canada.EventDynamicManagerCanadaBL;
import bussinessLogic.rulesets.canada.EventManagerCanada;
import bussinessLogic.rulesets.mexico.EventDynamicManagerMexicoBL;
import bussinessLogic.rulesets.mexico.EventManagerMexico;
import bussinessLogic.rulesets.oilfield.EventManagerDynamicOilfieldBL;
import bussinessLogic.rulesets.oilfield.EventManagerOilfield;
import bussinessLogic.rulesets.oilfieldCanada.EventDynamicManagerOilfieldCanadaBL;
import bussinessLogic.rulesets.oilfieldCanada.EventManagerOilfieldCanada;
import bussinessLogic.rulesets.ontario.EventDynamicManagerOntarioBL;
import bussinessLogic.rulesets.ontario.EventManagerOntario;
import bussinessLogic.rulesets.oversized.EventManagerDynamicOversizedBL;
import bussinessLogic.rulesets.oversized.EventManagerOversized;
import bussinessLogic.rulesets.passenger.EventManagerDynamicPassengerBL;
import bussinessLogic.rulesets.passenger.EventManagerPassenger;
import bussinessLogic.rulesets.texas.EventDynamicManagerTexasBL;
import bussinessLogic.rulesets.texas.EventManagerTexas;
import bussinessLogic.rulesets.usa.EventManagerDynamicUSABL;
import bussinessLogic.rulesets.usa.EventManagerUSA;
import bussinessLogic.split.SplitManagerBL;

import com.google.gson.Gson;

import ecm.connection.ConnectionManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventCodeDeferral;
import modelClasses.event.EventInformation;
import modelClasses.event.EventTypeInfo;

import services.ApolloLogger;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

/**
 * Stateless holder of static helpers. Nothing here keeps state between calls, so methods can be
 * called in any order; whatever state changes happens inside the managers they delegate to.
 */
public class EventManagerUtil
{
    /**
     * Tag passed to every debug log line written by the dispatch methods below.
     */
    private static final String TAG = "EventManagerUtil";

    /**
     * Recalculates the dynamic values for the driver's current duty status by delegating to the
     * dynamic manager of the driver's rule set. A null driver, or a rule set matched by no branch,
     * does nothing. Callers get no result or exception back; failures only reach Crashlytics and
     * the error log.
     */
    public static void UpdateEventsForDutyStatusChange(Driver driver, long startTimestamp)
    {
        if (driver != null)
        {
            try
            {
                // The rule set is read once here and used both for the log line and for choosing
                // the branch, so every predicate below sees the same value.
                int rulesetId = driver.getRuleSet();
                // Serialises the whole driver with Gson on each call, which costs time in
                // proportion to the size of the Driver object.
                ApolloLogger.getInstance().d(TAG, "Inside UpdateEventsForDutyStatusChange driver: " + new Gson().toJson(driver) +
                        " startTimestamp: " + startTimestamp + " ruleSetId: " +
                        rulesetId);

                // Ids below 3 (0, 1 and 2) are routed to the USA manager without calling any
                // predicate, together with Florida and Michigan. Branches are tested in order and
                // the first match wins, so moving this check or any branch below changes which
                // manager handles a rule set that several predicates accept.
                if (rulesetId < 3 || Utils.isFlorida(rulesetId) || Utils.isMichigan(rulesetId))
                {
                    EventManagerDynamicUSABL.UpdateValuesForDutyStatusChange(driver, startTimestamp);
                }
                else
                {
                    // OilfieldCanada and Ontario are tested before the general Canada check. If
                    // the Canada predicate also accepts those ids, reordering these branches would
                    // send them to the general Canada manager.
                    if (Utils.isOilfield(rulesetId))
                    {
                        EventManagerDynamicOilfieldBL.UpdateValuesForDutyStatusChange(driver, startTimestamp);
                    }
                    else if (Utils.isTexas(rulesetId))
                    {
                        EventDynamicManagerTexasBL.UpdateValuesForDutyStatusChange(driver, startTimestamp);
                    }
                    else if (Utils.isAlberta(rulesetId))
                    {
                        EventDynamicManagerAlbertaBL.UpdateValuesForDutyStatusChange(driver, startTimestamp);
                    }
                    else if (Utils.isOilfieldCanada(rulesetId))
                    {
                        EventDynamicManagerOilfieldCanadaBL.UpdateValuesForDutyStatusChange(driver, startTimestamp);
                    }
                    else if (Utils.isOntarioCanada(rulesetId))
                    {
                        EventDynamicManagerOntarioBL.UpdateValuesForDutyStatusChange(driver, startTimestamp);
                    }
                    else if (Utils.isCanada(rulesetId))
                    {
                        EventDynamicManagerCanadaBL.UpdateValuesForDutyStatusChange(driver, startTimestamp);
                    }
                    else if (Utils.isMexico(rulesetId))
                    {
                        // The Mexico, Passenger, Asphalt and Oversized managers take only the
                        // driver, so startTimestamp is not passed on for these rule sets.
                        EventDynamicManagerMexicoBL.UpdateValuesForDutyStatusChange(driver);
                    }
                    else if (Utils.isPassenger(rulesetId))
                    {
                        EventManagerDynamicPassengerBL.UpdateValuesForDutyStatusChange(driver);
                    }
                    else if (Utils.isAsphalt(rulesetId))
                    {
                        EventManagerDynamicAsphaltBL.UpdateValuesForDutyStatusChange(driver);
                    }
                    else if (Utils.isCalifornia(rulesetId))
                    {
                        EventManagerDynamicCaliforniaBL.UpdateValuesForDutyStatusChange(driver, startTimestamp);
                    }
                    else if (Utils.isAlaska(rulesetId))
                    {
                        EventManagerDynamicAlaskaBL.UpdateValuesForDutyStatusChange(driver, startTimestamp);
                    }
                    else if (Utils.isOversized(rulesetId))
                    {
                        EventManagerDynamicOversizedBL.UpdateValuesForDutyStatusChange(driver);
                    }
                    else if (Utils.isWisconsin(rulesetId) || Utils.isUS7DaysSalesPerson(rulesetId) ||
                            Utils.isUS8DaysSalesPerson(rulesetId))
                    {
                        EventManagerDynamicUSABL.UpdateValuesForDutyStatusChange(driver, startTimestamp);
                    }
                    else if (Utils.isAlaska7DaysOilfield(rulesetId))
                    {
                        EventManagerDynamicAlaskaBL.UpdateValuesForDutyStatusChange(driver, startTimestamp);
                    }
                    else if (Utils.isMaryland7DaysPropertyCarrying(rulesetId) ||
                            Utils.isMaryland8DaysPropertyCarrying(rulesetId))
                    {
                        EventManagerDynamicUSABL.UpdateValuesForDutyStatusChange(driver, startTimestamp);
                    }
                }

                // Written only when the dispatch returns normally, so a missing "Outside" line
                // after an "Inside" line in the log marks a call that threw.
                ApolloLogger.getInstance().d(TAG, "Outside UpdateEventsForDutyStatusChange driver: " + new Gson().toJson(driver) +
                        " startTimestamp: " + startTimestamp);
            }
            catch (Exception e)
            {
                // Only the message is sent to Crashlytics, and the stack trace goes to the local
                // logger; the exception is not rethrown.
                Utils.SendErrorToFirebaseCrashlytics("EventManagerUtil.UpdateEventsForDutyStatusChange: ", e.getMessage());
                ApolloLogger.getInstance().e("", "Exception", e);
            }
        }
    }

    /**
     * Returns the shift-break violation code for a rule set: 4 for the US-style family listed,
     * plus Oilfield, Asphalt, California, Mexico and Oversized, and 0 for any other.
     * GetShiftBreakHoursAmount uses the same list except for Mexico, which it treats as a separate
     * case.
     */
    public static int getShiftBreakViolationCode(int ruleSetId)
    {
        int code = 0;
        if (Utils.isUSA(ruleSetId) || Utils.isUS7DaysSalesPerson(ruleSetId) || Utils.isUS8DaysSalesPerson(ruleSetId)
                || Utils.isOilfield(ruleSetId) || Utils.isFlorida(ruleSetId) || Utils.isWisconsin(ruleSetId)
                || Utils.isMaryland7DaysPropertyCarrying(ruleSetId) || Utils.isMaryland8DaysPropertyCarrying(ruleSetId)
                || Utils.isAsphalt(ruleSetId) || Utils.isCalifornia(ruleSetId) || Utils.isMexico(ruleSetId)
                || Utils.isOversized(ruleSetId) || Utils.isMichigan(ruleSetId))
        {
            code = 4;
        }

        return code;
    }

    /**
     * Overload that passes the caller's current accumulators and violation list to the dynamic
     * manager. Fewer rule sets do anything here than in the two-argument overload.
     */
    public static void UpdateEventsForDutyStatusChange(Driver driver, DriverAcum actualDriverAcum,
                                                       List<Violation> actualViolations, long startTimestamp)
    {
        if (driver != null)
        {
            try
            {
                int rulesetId = driver.getRuleSet();
                ApolloLogger.getInstance().d(TAG, "Inside UpdateEventsForDutyStatusChange driver: " + new Gson().toJson(driver) +
                        " actualDriverAcum: " + new Gson().toJson(actualDriverAcum) + " ruleSetId: " +
                        rulesetId);

                // Same first branch as the two-argument overload: ids 0 to 2, Florida and Michigan
                // go to the USA dynamic manager, now with the accumulator and violation arguments
                // as well.
                if (rulesetId < 3 || Utils.isFlorida(rulesetId) || Utils.isMichigan(rulesetId))
                {
                    EventManagerDynamicUSABL.UpdateValuesForDutyStatusChange(driver, actualDriverAcum, actualViolations, startTimestamp);
                }
                else
                {
                    // This empty branch catches Oilfield, Texas, Alberta, OilfieldCanada, Ontario,
                    // Canada, Mexico and Passenger first, so none of them can reach a later branch
                    // even if a later predicate would also accept them.
                    if (Utils.isOilfield(rulesetId) || Utils.isTexas(rulesetId) || Utils.isAlberta(rulesetId) ||
                            Utils.isOilfieldCanada(rulesetId) || Utils.isOntarioCanada(rulesetId)|| Utils.isCanada(rulesetId)
                            || Utils.isMexico(rulesetId) || Utils.isPassenger(rulesetId))
                    {
                        // Nothing to update for these rule sets
                    }
                    else if (Utils.isAsphalt(rulesetId))
                    {
                        // Asphalt, California, Alaska and Oversized each pass the same four
                        // arguments to their own dynamic manager.
                        EventManagerDynamicAsphaltBL.UpdateValuesForDutyStatusChange(driver, actualDriverAcum, actualViolations, startTimestamp);
                    }
                    else if (Utils.isCalifornia(rulesetId))
                    {
                        EventManagerDynamicCaliforniaBL.UpdateValuesForDutyStatusChange(driver, actualDriverAcum, actualViolations, startTimestamp);
                    }
                    else if (Utils.isAlaska(rulesetId))
                    {
                        EventManagerDynamicAlaskaBL.UpdateValuesForDutyStatusChange(driver, actualDriverAcum, actualViolations, startTimestamp);
                    }
                    else if (Utils.isOversized(rulesetId))
                    {
                        EventManagerDynamicOversizedBL.UpdateValuesForDutyStatusChange(driver, actualDriverAcum, actualViolations, startTimestamp);
                    }
                    else if (Utils.isWisconsin(rulesetId) || Utils.isUS7DaysSalesPerson(rulesetId) || Utils.isUS8DaysSalesPerson(rulesetId))
                    {
                        EventManagerDynamicUSABL.UpdateValuesForDutyStatusChange(driver, actualDriverAcum, actualViolations, startTimestamp);
                    }
                    else if (Utils.isAlaska7DaysOilfield(rulesetId))
                    {
                        EventManagerDynamicAlaskaBL.UpdateValuesForDutyStatusChange(driver, actualDriverAcum, actualViolations, startTimestamp);
                    }
                    else if (Utils.isMaryland7DaysPropertyCarrying(rulesetId) ||
                            Utils.isMaryland8DaysPropertyCarrying(rulesetId))
                    {
                        EventManagerDynamicUSABL.UpdateValuesForDutyStatusChange(driver, actualDriverAcum, actualViolations, startTimestamp);
                    }
                }

                // Logs the accumulator again after the dispatch. If the manager changed the object
                // in place, comparing this line with the "Inside" line shows the change.
                ApolloLogger.getInstance().d(TAG, "Outside UpdateEventsForDutyStatusChange driver: " + new Gson().toJson(driver) +
                        " actualDriverAcum: " + new Gson().toJson(actualDriverAcum) + " ruleSetId: " +
                        rulesetId);
            }
            catch (Exception e)
            {
                Utils.SendErrorToFirebaseCrashlytics("EventManagerUtil.UpdateEventsForDutyStatusChange: ", e.getMessage());
                ApolloLogger.getInstance().e("", "Exception", e);
            }
        }
    }

    /**
     * Alberta-only overload that turns a duration code into an Alberta violation code. Code 10
     * maps to the 10-minute break, 30 to the 30-minute break, and 31 to the 30-minute break after
     * 6 hours of driving. Any other duration, or any non-Alberta rule set, gives 0.
     */
    public static int getShiftBreakViolationCode(int ruleSetId, int durationCode)
    {
        int code = 0;

        if (Utils.isAlberta(ruleSetId))
        {
            switch (durationCode)
            {
                case 10:
                    code = Core.ALBERTA_VIOLATION_CODE.MINUTES_BREAK_10.getCode();
                    break;

                case 30:
                    code = Core.ALBERTA_VIOLATION_CODE.MINUTES_BREAK_30.getCode();
                    break;

                // 31 is a key rather than a number of minutes; it selects the
                // after-6-hours-driving variant of the 30-minute break.
                case 31:
                    code = Core.ALBERTA_VIOLATION_CODE.MINUTES_BREAK_30_AFTER_6_HRS_DRIVING.getCode();
                    break;

                default:
                    code = 0;
                    break;
            }
        }

        return code;
    }

    /**
     * Returns the epoch-seconds start of the rolling cycle window, anchored at today's occurrence
     * of the time of day at which the driver's cycle started. It returns 0 for a null accumulator,
     * for a rule set whose getDaysCycle is 0, or on any exception.
     */
    public static long GetDaysCycleTimestamp(DriverAcum driverAcum, int ruleSetId)
    {
        long daysCycleTimestamp = 0;

        try
        {
            if(driverAcum != null)
            {
                // getDaysCycle returns 7, 8, 14 or 0, so daysCycleMinus1 is 6, 7, 13 or -1, and
                // the -1 case skips the calculation.
                int daysCycle = getDaysCycle(ruleSetId);
                int daysCycleMinus1 = daysCycle - 1;

                if (daysCycleMinus1 > 0)
                {
                    // Whole seconds since the epoch. The clock is read before the calendars are
                    // built, and both comparisons below use this single reading.
                    long dateLocalNow = System.currentTimeMillis() / 1000;

                    // The stored cycle start is in seconds and Date takes milliseconds, hence the
                    // multiplication by 1000.
                    Date cycleStartDate = new Date(driverAcum.getCycleStartTimestamp() * 1000);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(cycleStartDate);

                    // Today at the time of day the cycle started
                    Calendar cycleStartCalendar = Calendar.getInstance();
                    // Copies only the hour, minute and second from the cycle start onto today's
                    // date in the device's default time zone. Milliseconds keep the current value,
                    // but the division by 1000 drops them.
                    cycleStartCalendar.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
                    cycleStartCalendar.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
                    cycleStartCalendar.set(Calendar.SECOND, cal.get(Calendar.SECOND));

                    long cycleStartTimestamp = cycleStartCalendar.getTimeInMillis() / 1000;

                    // Example with a 7-day cycle whose start time of day is 08:00. At 10:00
                    // today's 08:00 has passed, so the result is today 08:00 minus 6 days. At
                    // 06:00 today's 08:00 is still ahead, so the result is today 08:00 minus 7
                    // days. Either way the result is the most recent past 08:00 minus 6 days.
                    if (dateLocalNow >= cycleStartTimestamp)
                    {
                        // Multiplying by 86400.0 makes the arithmetic double before the cast back
                        // to long; 6 days is 518400 seconds.
                        daysCycleTimestamp = (long) (cycleStartTimestamp - (daysCycleMinus1 * 86400.0));
                    }
                    else
                    {
                        daysCycleTimestamp = (long) (cycleStartTimestamp - (daysCycle * 86400.0));
                    }
                }

            }
        }
        catch (Exception ex)
        {
        }

        return daysCycleTimestamp;
    }

    /**
     * Returns local midnight today in the given time zone, moved back by the full cycle length in
     * days, in epoch seconds. It needs no accumulator, so it serves drivers who have none. Rule
     * sets with no cycle (getDaysCycle 0), and any exception, give 0.
     */
    public static long GetDaysCycleTimestampForUnidentified(int ruleSetId, String timeZoneId)
    {
        long daysCycleTimestamp = 0;

        try
        {
            long dateLocalNow = System.currentTimeMillis() / 1000;
            int daysCycle = getDaysCycle(ruleSetId);

            if (daysCycle > 0)
            {
                Calendar cal = Calendar.getInstance();
                // The instant is set before the time zone. Changing the zone keeps the instant, so
                // the hour fields set next are read in timeZoneId rather than the device zone.
                // TimeZone.getTimeZone falls back to GMT for an id it does not recognise.
                cal.setTimeInMillis(dateLocalNow * 1000);
                cal.setTimeZone(TimeZone.getTimeZone(timeZoneId));
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                dateLocalNow = cal.getTimeInMillis() / 1000;

                // Unlike GetDaysCycleTimestamp, the whole cycle length is subtracted with no
                // minus-one adjustment. For an 8-day cycle this is midnight minus 691200 seconds.
                daysCycleTimestamp = (long) (dateLocalNow - (daysCycle * 86400.0));
            }
        }
        catch (Exception ex)
        {
        }

        return daysCycleTimestamp;
    }

    /**
     * Returns the on-duty time inside the cycle between the two timestamps, as computed by the
     * rule set's manager for the driver's HOS id. It returns 0 for a null driver, for a rule set
     * with no branch, or on an exception. The log text names checkAdjustCycle even though it
     * reports this method.
     */
    public static double GetOnDutyCycle(Driver driver, long startTimestamp, long endTimestamp)
    {
        if (driver != null)
        {
            try
            {
                int rulesetId = driver.getRuleSet();
                ApolloLogger.getInstance().d(TAG, "Inside checkAdjustCycle driver: " + new Gson().toJson(driver) + " startTimestamp: " + startTimestamp +
                        " endTimestamp: " + endTimestamp + " ruleSetId: " +
                        rulesetId);

                if (rulesetId < 3 || Utils.isFlorida(rulesetId) || Utils.isMichigan(rulesetId))
                {
                    // Every matched branch returns straight from the manager, so the "Outside"
                    // debug line further down is written only when no branch matched.
                    return EventManagerUSA.getOnDutyCycle(driver.getHosDriverId(), startTimestamp, endTimestamp);
                }
                else
                {
                    if (Utils.isOilfield(rulesetId))
                    {
                        return EventManagerOilfield.getOnDutyCycle(driver.getHosDriverId(), startTimestamp, endTimestamp);
                    }
                    else if (Utils.isTexas(rulesetId))
                    {
                        return EventManagerTexas.getOnDutyCycle(driver.getHosDriverId(), startTimestamp, endTimestamp);
                    }
                    else if (Utils.isAlberta(rulesetId))
                    {
                        return EventManagerAlberta.getOnDutyCycle(driver.getHosDriverId(), startTimestamp, endTimestamp);
                    }
                    else if (Utils.isOilfieldCanada(rulesetId))
                    {
                        return EventManagerOilfieldCanada.getOnDutyCycle(driver.getHosDriverId(), startTimestamp, endTimestamp);
                    }
                    else if (Utils.isOntarioCanada(rulesetId))
                    {
                        return EventManagerOntario.getOnDutyCycle(driver.getHosDriverId(), startTimestamp, endTimestamp);
                    }
                    else if (Utils.isCanada(rulesetId))
                    {
                        return EventManagerCanada.getOnDutyCycle(driver.getHosDriverId(), startTimestamp, endTimestamp);
                    }
                    else if (Utils.isPassenger(rulesetId))
                    {
                        return EventManagerPassenger.getOnDutyCycle(driver.getHosDriverId(), startTimestamp, endTimestamp);
                    }
                    else if (Utils.isAsphalt(rulesetId))
                    {
                        return EventManagerAsphalt.getOnDutyCycle(driver.getHosDriverId(), startTimestamp, endTimestamp);
                    }
                    else if (Utils.isCalifornia(rulesetId))
                    {
                        return EventManagerCalifornia.getOnDutyCycle(driver.getHosDriverId(), startTimestamp, endTimestamp);
                    }
                    else if (Utils.isAlaska(rulesetId))
                    {
                        return EventManagerAlaska.getOnDutyCycle(driver.getHosDriverId(), startTimestamp, endTimestamp);
                    }
                    else if (Utils.isOversized(rulesetId))
                    {
                        return EventManagerOversized.getOnDutyCycle(driver.getHosDriverId(), startTimestamp, endTimestamp);
                    }
                    else if (Utils.isWisconsin(rulesetId))
                    {
                        return EventManagerUSA.getOnDutyCycle(driver.getHosDriverId(), startTimestamp, endTimestamp);
                    }
                    else if (Utils.isUS7DaysSalesPerson(rulesetId))
                    {
                        return EventManagerUSA.getOnDutyCycle(driver.getHosDriverId(), startTimestamp, endTimestamp);
                    }
                    else if (Utils.isUS8DaysSalesPerson(rulesetId))
                    {
                        return EventManagerUSA.getOnDutyCycle(driver.getHosDriverId(), startTimestamp, endTimestamp);
                    }
                    else if (Utils.isAlaska7DaysOilfield(rulesetId))
                    {
                        return EventManagerAlaska.getOnDutyCycle(driver.getHosDriverId(), startTimestamp, endTimestamp);
                    }
                    else if (Utils.isMaryland7DaysPropertyCarrying(rulesetId))
                    {
                        return EventManagerUSA.getOnDutyCycle(driver.getHosDriverId(), startTimestamp, endTimestamp);
                    }
                    else if (Utils.isMaryland8DaysPropertyCarrying(rulesetId))
                    {
                        return EventManagerUSA.getOnDutyCycle(driver.getHosDriverId(), startTimestamp, endTimestamp);
                    }
                }
                ApolloLogger.getInstance().d(TAG, "Outside checkAdjustCycle driver: " + new Gson().toJson(driver) + " startTimestamp: " + startTimestamp +
                        " endTimestamp: " + endTimestamp + " ruleSetId: " +
                        rulesetId);
            }
            catch (Exception e)
            {
                Utils.SendErrorToFirebaseCrashlytics("EventManagerUtil.checkAdjustCycle: ", e.getMessage());
                ApolloLogger.getInstance().e("", "Exception", e);
            }
        }

        return 0;
    }

    /**
     * Returns the shift-break threshold in hours: 8 for the US-style family, Oilfield, Asphalt,
     * California and Oversized, 5 for Mexico, and 0 otherwise. Mexico is tested only after the
     * first list fails, so it gets 5 only if none of those predicates also accepts its id.
     */
    public static int GetShiftBreakHoursAmount(int rulesetId)
    {
        if (Utils.isUSA(rulesetId) || Utils.isUS7DaysSalesPerson(rulesetId) || Utils.isUS8DaysSalesPerson(rulesetId)
                ||
                Utils.isOilfield(rulesetId) || Utils.isFlorida(rulesetId) || Utils.isWisconsin(rulesetId) ||
                Utils.isMaryland7DaysPropertyCarrying(rulesetId) || Utils.isMaryland8DaysPropertyCarrying(rulesetId)
                || Utils.isAsphalt(rulesetId) || Utils.isCalifornia(rulesetId) || Utils.isOversized(rulesetId) ||
                Utils.isMichigan(rulesetId))
        {
            return 8;
        }
        else if (Utils.isMexico(rulesetId))
        {
            return 5;
        }
        return 0;
    }

    /**
     * Asks the rule set's manager for a start-of-day timestamp lying within the status span from
     * startTimestamp to endTimestamp. The first argument the manager receives is either the cycle
     * start or the day start from the accumulator, depending on the branch. The result is 0 for a
     * null driver, for an unmatched rule set, or on an exception.
     */
    public static long GetStartDayInsideStatus(Driver driver, DriverAcum driverAcum, long startTimestamp,
                                               long endTimestamp)
    {
        long timestamp = 0;

        if (driver != null)
        {
            try
            {
                int rulesetId = driver.getRuleSet();
                ApolloLogger.getInstance().d(TAG, "Inside GetStartDayInsideStatus driver: " + new Gson().toJson(driver) +
                        " driverAcum: " + new Gson().toJson(driverAcum) + " startTimestamp: " + startTimestamp + " ruleSetId: " +
                        rulesetId);

                // The USA family, Oilfield, Texas, Wisconsin, both salesperson,
                // Alaska7DaysOilfield and both Maryland branches pass the cycle start timestamp.
                // Every other branch passes the day start timestamp, so a new branch must choose
                // which of the two its manager expects.
                if (rulesetId < 3 || Utils.isFlorida(rulesetId) || Utils.isMichigan(rulesetId))
                {
                    // A null driverAcum throws here, after the "Inside" log line. The catch turns
                    // that into a Crashlytics report and a result of 0.
                    timestamp = EventManagerUSA.GetStartDayInsideStatus(driverAcum.getCycleStartTimestamp(), startTimestamp, endTimestamp);
                }
                else
                {
                    if (Utils.isOilfield(rulesetId))
                    {
                        timestamp = EventManagerOilfield
                                .GetStartDayInsideStatus(driverAcum.getCycleStartTimestamp(), startTimestamp,
                                        endTimestamp);
                    }
                    else if (Utils.isTexas(rulesetId))
                    {
                        timestamp = EventManagerTexas
                                .GetStartDayInsideStatus(driverAcum.getCycleStartTimestamp(), startTimestamp,
                                        endTimestamp);
                    }
                    else if (Utils.isAlberta(rulesetId))
                    {
                        // From Alberta onward the reference is getDayStartTimestamp instead of the
                        // cycle start.
                        timestamp = EventManagerAlberta
                                .GetStartDayInsideStatus(driverAcum.getDayStartTimestamp(),
                                        startTimestamp, endTimestamp);
                    }
                    else if (Utils.isOilfieldCanada(rulesetId))
                    {
                        timestamp = EventManagerOilfieldCanada
                                .GetStartDayInsideStatus(driverAcum.getDayStartTimestamp(),
                                        startTimestamp, endTimestamp);
                    }
                    else if (Utils.isOntarioCanada(rulesetId))
                    {
                        timestamp = EventManagerOntario
                                .GetStartDayInsideStatus(driverAcum.getDayStartTimestamp(),
                                        startTimestamp, endTimestamp);
                    }
                    else if (Utils.isCanada(rulesetId))
                    {
                        timestamp = EventManagerCanada
                                .GetStartDayInsideStatus(driverAcum.getDayStartTimestamp(),
                                        startTimestamp, endTimestamp);
                    }
                    else if (Utils.isPassenger(rulesetId))
                    {
                        timestamp = EventManagerPassenger
                                .GetStartDayInsideStatus(driverAcum.getDayStartTimestamp(),
                                        startTimestamp, endTimestamp);
                    }
                    else if (Utils.isAsphalt(rulesetId))
                    {
                        timestamp = EventManagerAsphalt
                                .GetStartDayInsideStatus(driverAcum.getDayStartTimestamp(),
                                        startTimestamp, endTimestamp);
                    }
                    else if (Utils.isCalifornia(rulesetId))
                    {
                        timestamp = EventManagerCalifornia
                                .GetStartDayInsideStatus(driverAcum.getDayStartTimestamp(),
                                        startTimestamp, endTimestamp);
                    }
                    else if (Utils.isAlaska(rulesetId))
                    {
                        timestamp = EventManagerAlaska
                                .GetStartDayInsideStatus(driverAcum.getDayStartTimestamp(),
                                        startTimestamp, endTimestamp);
                    }
                    else if (Utils.isOversized(rulesetId))
                    {
                        timestamp = EventManagerOversized
                                .GetStartDayInsideStatus(driverAcum.getDayStartTimestamp(),
                                        startTimestamp, endTimestamp);
                    }
                    else if (Utils.isWisconsin(rulesetId))
                    {
                        timestamp = EventManagerUSA
                                .GetStartDayInsideStatus(driverAcum.getCycleStartTimestamp(),
                                        startTimestamp, endTimestamp);
                    }
                    else if (Utils.isUS7DaysSalesPerson(rulesetId))
                    {
                        timestamp = EventManagerUSA
                                .GetStartDayInsideStatus(driverAcum.getCycleStartTimestamp(),
                                        startTimestamp, endTimestamp);
                    }
                    else if (Utils.isUS8DaysSalesPerson(rulesetId))
                    {
                        timestamp = EventManagerUSA
                                .GetStartDayInsideStatus(driverAcum.getCycleStartTimestamp(),
                                        startTimestamp, endTimestamp);
                    }
                    else if (Utils.isAlaska7DaysOilfield(rulesetId))
                    {
                        // Alaska7DaysOilfield uses the cycle start, while the plain Alaska branch
                        // above uses the day start, even though both call EventManagerAlaska.
                        timestamp = EventManagerAlaska
                                .GetStartDayInsideStatus(driverAcum.getCycleStartTimestamp(),
                                        startTimestamp, endTimestamp);
                    }
                    else if (Utils.isMaryland7DaysPropertyCarrying(rulesetId))
                    {
                        timestamp = EventManagerUSA
                                .GetStartDayInsideStatus(driverAcum.getCycleStartTimestamp(),
                                        startTimestamp, endTimestamp);
                    }
                    else if (Utils.isMaryland8DaysPropertyCarrying(rulesetId))
                    {
                        timestamp = EventManagerUSA
                                .GetStartDayInsideStatus(driverAcum.getCycleStartTimestamp(),
                                        startTimestamp, endTimestamp);
                    }
                }
                ApolloLogger.getInstance().d(TAG, "Outside GetStartDayInsideStatus driver: " + new Gson().toJson(driver) +
                        " driverAcum: " + new Gson().toJson(driverAcum) + " startTimestamp: " + startTimestamp + " ruleSetId: " +
                        rulesetId);
            }
            catch (Exception e)
            {
                Utils.SendErrorToFirebaseCrashlytics("EventManagerUtil.IsStartDayInsideStatus: ", e.getMessage());
                ApolloLogger.getInstance().e("", "Exception", e);
            }
        }

        return timestamp;
    }

    /**
     * Normalises a cycle start timestamp in epoch seconds. If the driver's starting-24h setting
     * equals the MIDNIGHT ordinal, the timestamp is moved back to 00:00:00 of the same calendar
     * day in the driver's time zone; otherwise it comes back unchanged. A null driver returns -1,
     * which callers must not mistake for a real timestamp.
     */
    public static long GetStartingCycleTimestamp(Driver driver, long cycleStartingTimestamp)
    {
        Calendar cal = Calendar.getInstance();
        if (driver != null)
        {

            // The stored setting is compared with the enum ordinal, so reordering the constants of
            // Core.Starting24hTime would change which stored value means midnight.
            if (driver.getStarting24hTime() == Core.Starting24hTime.MIDNIGHT.ordinal())
            {
                cal.setTimeInMillis(cycleStartingTimestamp * 1000);
                // The zone is applied after the instant is set, so the fields zeroed next are the
                // driver's local clock fields. For example, 10:30 local time becomes 00:00 local
                // time on the same day.
                cal.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cycleStartingTimestamp = cal.getTimeInMillis() / 1000;
            }
        }
        else
        {
            return -1;
        }

        return cycleStartingTimestamp;
    }

    /**
     * Returns a code for Canada deferral availability. It gives 0 when the driver is null or not
     * Canada, or when anything throws. It gives 2 when there is no current event or no
     * accumulator, 3 when any 10-hour off, off or sleeper daily total has reached 10, 4 when the
     * 2-hour off total has reached 2, and 1 otherwise.
     */
    public static int IsDeferralAvailable(Driver driver, Event currentEvent, DriverAcum driverAcum)
    {
        try
        {
            if (driver != null)
            {
                if (Utils.isCanada(driver.getRuleSet()))
                {
                    if (currentEvent != null)
                    {
                        // Builds an unsaved probe event stamped now for the same driver. It leaves
                        // the current status and is fed to the Canada manager so the accumulators
                        // can be evaluated as if the status changed at this moment.
                        Event deferralEvent = new Event();
                        deferralEvent.setTimestamp(System.currentTimeMillis() / 1000);
                        deferralEvent.setHosDriverId(driver.getHosDriverId());

                        // Off-duty or sleeper goes to ON and any other status goes to OFF, so the
                        // probe always closes the current off or on period.
                        if("OFF".equals(EventBL.GetNewDutyStatus(currentEvent)) ||
                                "SB".equals(EventBL.GetNewDutyStatus(currentEvent)))
                        {
                            deferralEvent.setNewDriverStatus("ON");
                        }
                        else
                        {
                            deferralEvent.setNewDriverStatus("OFF");
                        }

                        deferralEvent.setOldDriverStatus(EventBL.GetNewDutyStatus(currentEvent));

                        // The three empty lists are fresh on every call, so nothing the manager
                        // adds to them comes back to the caller. The checks below read driverAcum
                        // only after this call.
                        EventDynamicManagerCanadaBL.updateValuesForNewDutyStatusChange(deferralEvent, currentEvent, null,
                                driver, driverAcum, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());

                        if (driverAcum != null)
                        {
                            // Tested in order: a 10-hour total wins over the 2-hour off total. For
                            // example, 11 hours of sleeper with 3 hours off returns 3, not 4.
                            if(driverAcum.getOff10HDaily() >= 10 || driverAcum.getOffDailyAcum() >= 10 || driverAcum.getSbDailyAcum() >= 10)
                            {
                                return 3;
                            }
                            else if(driverAcum.getOff2HDailyAcum() >= 2)
                            {
                                return 4;
                            }

                            return 1;
                        }
                    }

                    return 2;
                }
            }
        }
        catch(Exception ex)
        {
        }

        return 0;
    }

    /**
     * Returns a code for Alberta deferral availability. It gives 0 when the driver is null or not
     * Alberta, or when anything throws, and 1 when there is no current event or no other case
     * applies. It gives 2 when the current off or sleeper period already meets the needed length,
     * 3 when on-duty time since the last reset is over 15 hours, and 4 when a day-2 deferral
     * already exists in the past week. driverAcum is used without a null check, so a null
     * accumulator ends in the catch and returns 0.
     */
    public static int IsDeferralAvailableForAlbertaCanada(Driver driver, Event currentEvent, DriverAcum driverAcum)
    {
        try
        {
            long dateLocal = System.currentTimeMillis() / 1000;

            if (driver != null && Utils.isAlberta(driver.getRuleSet()))
            {
                if (currentEvent != null)
                {
                    if(EventBL.newStatusIsOffTime(currentEvent))
                    {
                        // Hours spent in the current status as a fraction; 9000 seconds gives 2.5.
                        double offTime = (double) (dateLocal - currentEvent.getTimestamp())/3600;

                        // Eight or more hours in any off-time status returns 2 at once, before the
                        // sleeper split rules and the on-duty sum are looked at.
                        if(offTime >= 8)
                        {
                            return 2;
                        }
                        else if("SB".equals(currentEvent.getNewDriverStatus()) && driverAcum.getSbSplitDuration() > 0)
                        {
                            boolean teamDriver = EventManagerAlberta.IsTeamDriver(currentEvent);

                            double sbSplitValue = 8;

                            // Team drivers need at least 4 hours in this sleeper period and solo
                            // drivers at least 2 before the earlier split duration can be added
                            // on.
                            if((offTime >= 4 && teamDriver) ||
                                    (offTime >= 2 && !teamDriver))
                            {
                                // Solo drivers in the CANADA_SOUTH jurisdiction must reach 10
                                // combined hours instead of 8. For example, a solo driver with 6
                                // accumulated and 3 current hours reaches 9: that meets 8 and
                                // returns 2, but in CANADA_SOUTH it falls through to the on-duty
                                // check.
                                if(offTime >= 2 && !teamDriver && driver.getJurisdictionCode() == Core.JurisdictionCoordinates.CANADA_SOUTH.getCode())
                                {
                                    sbSplitValue = 10;
                                }

                                if((driverAcum.getSbSplitDuration() + offTime) >= sbSplitValue)
                                {
                                    return 2;
                                }
                            }
                        }
                    }

                    // Every path that did not return above, off-time included, reaches this
                    // on-duty check. It reads the events recorded from the cycle start to the
                    // current shift start.
                    List<Event> events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), driverAcum.getCycleStartTimestamp(), driverAcum.getShiftStartTimestamp());

                    double onTime = 0;

                    // Sum on-duty time backwards until the last reset
                    for (int i = events.size() - 2; i >= 0; i--)
                    {
                        Event currentEventAux = events.get(i);
                        Event nextEvent = events.get(i + 1);

                        if(!EventBL.newStatusIsOffTime(currentEventAux) && nextEvent != null)
                        {
                            onTime += (double) (nextEvent.getTimestamp() - currentEventAux.getTimestamp())/3600;
                        }

                        // The break runs after the add, so the event with reset type 1 or 2 still
                        // has its own duration counted if it is on-duty, and nothing older is
                        // counted.
                        if(currentEventAux.getResetType() == 1 || currentEventAux.getResetType() == 2)
                        {
                            break;
                        }
                    }

                    // The limit is strictly more than 15 hours; exactly 15.0 continues to the
                    // deferral lookup.
                    if(onTime > 15)
                    {
                        return 3;
                    }
                    else
                    {
                        // The window runs from now back to 00:00:00 seven calendar days ago in the
                        // device time zone, so it covers between 7 and 8 days depending on the
                        // current time of day.
                        Calendar cal = Calendar.getInstance();

                        long endDate = cal.getTimeInMillis() / 1000;

                        cal.add(Calendar.DATE , -7);
                        cal.set(Calendar.HOUR_OF_DAY, 0);
                        cal.set(Calendar.MINUTE, 0);
                        cal.set(Calendar.SECOND, 0);

                        long startDate = cal.getTimeInMillis() / 1000;

                        // One-element integer list holding 20, passed to the lookup together with
                        // the deferral code.
                        List<Integer> list = new ArrayList<>();
                        list.add(20);

                        // The day-2 code is wrapped in single quotes before it is handed to the
                        // lookup.
                        String deferralEventValueList = "'" + EventCodeDeferral.DAY_2.getCode() + "'";

                        Event deferralEvent = EventBL.existDeferralEventByCodeAndRuleSet(driver.getHosDriverId(), startDate, endDate, deferralEventValueList, list);

                        if(deferralEvent != null)
                        {
                            return 4;
                        }

                        return 1;
                    }
                }

                return 1;
            }
        }
        catch(Exception ex)
        {
        }

        return 0;
    }

    /**
     * Applies a duty status change from beforeDuty to actualDuty through the rule set's manager
     * and returns the DriverAcum that manager gives back. It returns null for a null driver, for a
     * rule set matched by no branch, or on an exception, so callers must handle null.
     */
    public static DriverAcum UpdateValuesForDutyStatusChange(Event actualDuty, Event beforeDuty, Driver driver, List<Violation>
            actualViolations, int editSource, EventInformation eventInformation)
    {
        DriverAcum driverAcum = null;

        if (driver != null)
        {
            try
            {
                int rulesetId = driver.getRuleSet();
                ApolloLogger.getInstance().d(TAG, "Inside UpdateValuesForDutyStatusChange driver: " + new Gson().toJson(driver) +
                        " actualDuty: " + new Gson().toJson(actualDuty) + " beforeDuty: " + new Gson().toJson(beforeDuty) + " ruleSetId: " + rulesetId);

                // This chain has a Mexico branch, unlike GetOnDutyCycle, GetStartDayInsideStatus
                // and checkAdjustCycle. A Mexico driver therefore gets accumulators here but zero
                // or no-op results from those.
                if (rulesetId < 3 || Utils.isFlorida(rulesetId) || Utils.isMichigan(rulesetId))
                {
                    driverAcum = EventManagerUSA.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, actualViolations,
                            editSource, eventInformation);
                }
                else
                {
                    if (Utils.isOilfield(rulesetId))
                    {
                        driverAcum = EventManagerOilfield.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, actualViolations,
                                editSource, eventInformation);
                    }
                    else if (Utils.isTexas(rulesetId))
                    {
                        driverAcum = EventManagerTexas.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, actualViolations,
                                editSource, eventInformation);
                    }
                    else if (Utils.isAlberta(rulesetId))
                    {
                        driverAcum = EventManagerAlberta.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, actualViolations,
                                editSource, eventInformation);
                    }
                    else if (Utils.isOilfieldCanada(rulesetId))
                    {
                        driverAcum = EventManagerOilfieldCanada.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, actualViolations,
                                editSource, eventInformation);
                    }
                    else if (Utils.isOntarioCanada(rulesetId))
                    {
                        driverAcum = EventManagerOntario.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, actualViolations,
                                editSource, eventInformation);
                    }
                    else if (Utils.isCanada(rulesetId))
                    {
                        driverAcum = EventManagerCanada.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, actualViolations,
                                editSource, eventInformation);
                    }
                    else if (Utils.isMexico(rulesetId))
                    {
                        driverAcum = EventManagerMexico.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, actualViolations,
                                editSource, eventInformation);
                    }
                    else if (Utils.isPassenger(rulesetId))
                    {
                        driverAcum = EventManagerPassenger.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, actualViolations,
                                editSource, eventInformation);
                    }
                    else if (Utils.isAsphalt(rulesetId))
                    {
                        driverAcum = EventManagerAsphalt.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, actualViolations,
                                editSource, eventInformation);
                    }
                    else if (Utils.isCalifornia(rulesetId))
                    {
                        driverAcum = EventManagerCalifornia.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, actualViolations,
                                editSource, eventInformation);
                    }
                    else if (Utils.isAlaska(rulesetId))
                    {
                        driverAcum = EventManagerAlaska.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, actualViolations,
                                editSource, eventInformation);
                    }
                    else if (Utils.isOversized(rulesetId))
                    {
                        driverAcum = EventManagerOversized.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, actualViolations,
                                editSource, eventInformation);
                    }
                    else if (Utils.isWisconsin(rulesetId))
                    {
                        driverAcum = EventManagerUSA.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, actualViolations,
                                editSource, eventInformation);
                    }
                    else if (Utils.isUS7DaysSalesPerson(rulesetId))
                    {
                        driverAcum = EventManagerUSA.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, actualViolations,
                                editSource, eventInformation);
                    }
                    else if (Utils.isUS8DaysSalesPerson(rulesetId))
                    {
                        driverAcum = EventManagerUSA.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, actualViolations,
                                editSource, eventInformation);
                    }
                    else if (Utils.isAlaska7DaysOilfield(rulesetId))
                    {
                        driverAcum = EventManagerAlaska.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, actualViolations,
                                editSource, eventInformation);
                    }
                    else if (Utils.isMaryland7DaysPropertyCarrying(rulesetId))
                    {
                        driverAcum = EventManagerUSA.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, actualViolations,
                                editSource, eventInformation);
                    }
                    else if (Utils.isMaryland8DaysPropertyCarrying(rulesetId))
                    {
                        driverAcum = EventManagerUSA.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, actualViolations,
                                editSource, eventInformation);
                    }
                }

                ApolloLogger.getInstance().d(TAG, "Outside UpdateValuesForDutyStatusChange driver: " + new Gson().toJson(driver) +
                        " actualDuty: " + new Gson().toJson(actualDuty) + " beforeDuty: " + new Gson().toJson(beforeDuty) + " ruleSetId: " + rulesetId);
            }
            catch (Exception e)
            {
                Utils.SendErrorToFirebaseCrashlytics("EventManagerUtil.UpdateValuesForDutyStatusChange: ", e.getMessage());
                ApolloLogger.getInstance().e("", "Exception", e);
            }
        }

        return driverAcum;
    }

    /**
     * Looks for a sleeper event that can pair with eventToSplit for a split of valueToSplit hours,
     * and returns it, or null if none is found or anything throws. Both ends of the search window
     * are moved back by the off-duty hours recorded on their events, which are converted to
     * seconds.
     */
    public static Event VerifyExistSplit(Event eventToSplit, DriverAcum driverAcum, double valueToSplit)
    {
        try
        {
            // The event is looked up by the shift start timestamp. If no event sits exactly at
            // that timestamp, the shift start is used as it is.
            Event shiftStartEvent = EventBL.GetEvent(eventToSplit.getHosDriverId(), driverAcum.getShiftStartTimestamp());

            // Example: shift start 36000 with an event showing 10 hours of USA off time gives a
            // window start of 36000 minus 36000, which is 0. The cast to long drops any fraction
            // of a second.
            long shiftStartTimestamp = (shiftStartEvent != null) ?
                    driverAcum.getShiftStartTimestamp() - (long) (shiftStartEvent.getOffAcumUSA() * 60 * 60) :
                    driverAcum.getShiftStartTimestamp();

            // The end is the moment the off period leading into eventToSplit began; 2.5 hours of
            // off time moves it back 9000 seconds.
            long endTimestamp = eventToSplit.getTimestamp() - (long) (eventToSplit.getOffAcumUSA() * 60 * 60);

            Event event = SplitManagerBL.checkSBEventForSplit(valueToSplit,
                    EventBL.GetEventsByTimestamps(eventToSplit.getHosDriverId(), shiftStartTimestamp, endTimestamp));

            if(event != null)
            {
                return event;
            }
        }
        catch(Exception ex)
        {
        }

        return null;
    }

    /**
     * Decides whether the yard-move control is enabled; it starts at true and each failed
     * condition sets it to false. It is false for a missing driver or a yard-move setting of 0,
     * for a Canada rule set with no connected device, and for a vehicle profile with no asset id
     * or the ASSET_ID_NOME asset. It is also false when the co-driver's current status is YM, D or
     * PU.
     */
    public static boolean activateYardMoveButton(Driver currentDriver, Driver currentCoDriver)
    {
        boolean activateEvents = true;
        try
        {
            // Conditions are checked in order, and only the first failing one runs. For example, a
            // Canada driver with no connection never reaches the vehicle profile or co-driver
            // lookups.
            if(currentDriver == null || currentDriver.getYardMove() == 0)
            {
                activateEvents =  false;
            }
            else if (Utils.isCanada(currentDriver.getRuleSet()) && !ConnectionManager.getInstance().isDeviceConnected())
            {
                activateEvents = false;
            }
            else if(MySingleton.getInstance().getVehicleProfile() == null
                    || MySingleton.getInstance().getVehicleProfile().getHosAssetId() == null
                    || MySingleton.getInstance().getVehicleProfile().getHosAssetId().equals(Core.ASSET_ID_NOME))
            {
                activateEvents = false;
            }
            else if(currentCoDriver != null)
            {
                // The co-driver's status is fetched by HOS id and compared with constants, so a
                // null status simply matches none of them.
                String dutyStatus = DriverBL.GetNewDutyStatus(currentCoDriver.getHosDriverId());
                boolean YMFromCoDriver = "YM".equals(dutyStatus);

                boolean DrivingFromCoDriver = "D".equals(dutyStatus);

                boolean PUFromCoDriver = "PU".equals(dutyStatus);

                if (YMFromCoDriver || DrivingFromCoDriver || PUFromCoDriver)
                {
                    activateEvents = false;
                }
            }
        }
        catch (Exception e)
        {
            // On an exception the value stays as it was at the throw. It is still true if no
            // branch had set it to false.
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.activateYardMoveButton: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return activateEvents;
    }

    /**
     * Lets the rule set's manager adjust the cycle values in driverAcum for the driver. Nothing is
     * returned, and a null driver or an unmatched rule set does nothing.
     */
    public static void checkAdjustCycle(DriverAcum driverAcum, Driver driver)
    {
        if (driver != null)
        {
            try
            {
                int rulesetId = driver.getRuleSet();
                ApolloLogger.getInstance().d(TAG, "Inside checkAdjustCycle driver: " + new Gson().toJson(driver) +
                        " driverAcum: " + new Gson().toJson(driverAcum));

                if (rulesetId < 3 || Utils.isFlorida(rulesetId) || Utils.isMichigan(rulesetId))
                {
                    EventManagerUSA.checkAdjustCycle(driverAcum, driver);
                }
                else
                {
                    if (Utils.isOilfield(rulesetId))
                    {
                        EventManagerOilfield.checkAdjustCycle(driverAcum, driver);
                    }
                    else if (Utils.isTexas(rulesetId))
                    {
                        EventManagerTexas.checkAdjustCycle(driverAcum, driver);
                    }
                    else if (Utils.isAlberta(rulesetId))
                    {
                        EventManagerAlberta.checkAdjustCycle(driverAcum, driver);
                    }
                    else if (Utils.isOilfieldCanada(rulesetId))
                    {
                        EventManagerOilfieldCanada.checkAdjustCycle(driverAcum, driver);
                    }
                    else if (Utils.isOntarioCanada(rulesetId))
                    {
                        EventManagerOntario.checkAdjustCycle(driverAcum, driver);
                    }
                    else if (Utils.isCanada(rulesetId))
                    {
                        EventManagerCanada.checkAdjustCycle(driverAcum, driver);
                    }
                    else if (Utils.isPassenger(rulesetId))
                    {
                        EventManagerPassenger.checkAdjustCycle(driverAcum, driver);
                    }
                    else if (Utils.isAsphalt(rulesetId))
                    {
                        EventManagerAsphalt.checkAdjustCycle(driverAcum, driver);
                    }
                    else if (Utils.isCalifornia(rulesetId))
                    {
                        // The California manager takes the driver first and the accumulator
                        // second, the reverse of every other branch.
                        EventManagerCalifornia.checkAdjustCycle(driver, driverAcum);
                    }
                    else if (Utils.isAlaska(rulesetId))
                    {
                        EventManagerAlaska.checkAdjustCycle(driverAcum, driver);
                    }
                    else if (Utils.isOversized(rulesetId))
                    {
                        EventManagerOversized.checkAdjustCycle(driverAcum, driver);
                    }
                    else if (Utils.isWisconsin(rulesetId))
                    {
                        EventManagerUSA.checkAdjustCycle(driverAcum, driver);
                    }
                    else if (Utils.isUS7DaysSalesPerson(rulesetId))
                    {
                        EventManagerUSA.checkAdjustCycle(driverAcum, driver);
                    }
                    else if (Utils.isUS8DaysSalesPerson(rulesetId))
                    {
                        EventManagerUSA.checkAdjustCycle(driverAcum, driver);
                    }
                    else if (Utils.isAlaska7DaysOilfield(rulesetId))
                    {
                        EventManagerAlaska.checkAdjustCycle(driverAcum, driver);
                    }
                    else if (Utils.isMaryland7DaysPropertyCarrying(rulesetId))
                    {
                        EventManagerUSA.checkAdjustCycle(driverAcum, driver);
                    }
                    else if (Utils.isMaryland8DaysPropertyCarrying(rulesetId))
                    {
                        EventManagerUSA.checkAdjustCycle(driverAcum, driver);
                    }
                }
                ApolloLogger.getInstance().d(TAG, "Outside checkAdjustCycle driver: " + new Gson().toJson(driver) +
                        " driverAcum: " + new Gson().toJson(driverAcum));
            }
            catch (Exception e)
            {
                Utils.SendErrorToFirebaseCrashlytics("EventManagerUtil.checkAdjustCycle: ", e.getMessage());
                ApolloLogger.getInstance().e("", "Exception", e);
            }
        }
    }

    /**
     * Returns the manager's adverse-condition value for the given minutes. The USA manager handles
     * ids 0 to 2, Florida, Wisconsin, Michigan, both Maryland rule sets and Alaska; the Canada
     * manager handles Canada. Any other rule set, or an exception, gives 0. useAdverseCondition
     * below accepts more rule sets than this list.
     */
    public static int enableAdverseCondition(int ruleSetId, int minutes)
    {
        int value = 0;
        try
        {
            if (ruleSetId < 3 || Utils.isFlorida(ruleSetId)
                    || Utils.isWisconsin(ruleSetId) || Utils.isMichigan(ruleSetId)
                    || Utils.isMaryland7DaysPropertyCarrying(ruleSetId) || Utils.isMaryland8DaysPropertyCarrying(ruleSetId)
                    || Utils.isAlaska(ruleSetId))
            {
                value = EventManagerUSA.EnableAdverseCondition(minutes);
            }
            else if (Utils.isCanada(ruleSetId))
            {
                value = EventManagerCanada.EnableAdverseCondition(minutes);
            }
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerUtil.enableAdverseCondition: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return value;
    }

    /**
     * Only rule set 19 has a 72-hour daily off violation code, 31; every other id gives 0.
     */
    public static int get72hOFFDailyViolationCode(int ruleSetId)
    {
        int code = 0;
        if (ruleSetId == 19)
        {
            code = 31;
        }

        return code;
    }

    /**
     * Returns how many hours off reset the cycle for a rule set. Ids 21, 22, 13 and 14 depend on
     * the accumulator: 24 hours when no long-haul timestamp is set or the accumulator is null, and
     * 34 once a long-haul timestamp is recorded. Unlisted ids give 0.
     */
    public static int getCycleResetHours(int ruleSetId, DriverAcum driverAcum)
    {
        int cycleResetHours = 0;
        switch (ruleSetId)
        {
            case 21:
            case 22:
            case 13:
            case 14:
                if(driverAcum != null)
                {
                    // A long-haul timestamp of 0 means none is set. For example, rule set 13 with
                    // getLongHaulTimestamp 0 gives 24, and with any other value gives 34.
                    cycleResetHours = (driverAcum.getLongHaulTimestamp()==0)?24:34;
                }
                else
                {
                    cycleResetHours = 24;
                }
                break;

            case 3:
            case 16:
            case 4:
                cycleResetHours = 24;
                break;

            case 5:
            case 29:
                cycleResetHours = 36;
                break;

            case 19:
            case 30:
            case 6:
                cycleResetHours = 72;
                break;

            case 15:
            case 0:
            case 17:
            case 7:
            case 23:
            case 32:
            case 31:
            case 2:
            case 27:
            case 28:
            case 1:
            case 25:
            case 26:
            case 24:
            case 18:
            case 12:
            case 11:
                cycleResetHours = 34;
                break;

            default:
                cycleResetHours = 0;
        }

        return cycleResetHours;
    }

    // Number of days in the rule set's cycle
    public static int getDaysCycle(int ruleSetId)
    {
        switch (ruleSetId)
        {
            case 0:
            case 3:
            case 5:
            case 7:
            case 8:
            case 9:
            case 11:
            case 13:
            case 15:
            case 16:
            case 17:
            case 19:
            case 20:
            case 21:
            case 23:
            case 24:
            case 26:
            case 27:
            case 29:
            case 31:
                return 7;

            case 1:
            case 4:
            case 2:
            case 18:
            case 12:
            case 10:
            case 28:
            case 14:
            case 32:
            case 25:
            case 22:
                return 8;

            case 30:
            case 6:
            return 14;
        }

        return 0;
    }

    /**
     * Returns the daily driving limit in hours. Rule sets 5, 6, 19, 29 and 30 start at 13, or 15
     * in the CANADA_NORTH jurisdiction, and value 2 overrides both with 26. When byJurisdiction is
     * set the driving extension is added for any id, with no Canada filter, so an unlisted id can
     * return the extension alone.
     */
    public static int getDrivingDailyHoursAmount(int ruleSetId, int jurisdiction, int value, boolean byJurisdiction)
    {
        int amount = 0;

        switch (ruleSetId)
        {
            case 5:
            case 6:
            case 19:
            case 29:
            case 30:
                amount = 13;

                try {
                    // Jurisdiction 0 or below skips the enum lookup and keeps 13.
                    if (jurisdiction > 0)
                    {
                        if (jurisdiction == Core.JurisdictionCoordinates.CANADA_NORTH.getCode())
                        {
                            amount = 15;
                        }
                    }
                }
                catch (Exception ex)
                {
                }

                // value 2 is checked after the jurisdiction, so it wins. For example, rule set 19
                // in CANADA_NORTH with value 2 gives 26, not 15; with byJurisdiction set it
                // becomes 28.
                if (value == 2) {
                    amount = 26;
                }
                break;
        }

        if(byJurisdiction)
        {
            try {
                int hoursExtensionAmount = getDrivingHoursExtensionAmount(ruleSetId);
                amount += hoursExtensionAmount;
            }
            catch (Exception ex) { }
        }

        return amount;
    }

    /**
     * Returns the daily driving violation code. Rule sets 5, 6, 19, 20, 29 and 30 give 6, or 29 in
     * CANADA_NORTH, and value 2 overrides both with 7. Rule set 20 is in this list but not in
     * getDrivingDailyHoursAmount, so it has a code while its daily hour amount there is 0.
     */
    public static int getDrivingDailyViolationCode(int ruleSetId, int value, int jurisdiction)
    {
        int code = 0;

        switch (ruleSetId)
        {
            case 5:
            case 6:
            case 19:
            case 20:
            case 29:
            case 30:
                code = 6;

              try {
                  if (jurisdiction > 0) {
                      if (jurisdiction == Core.JurisdictionCoordinates.CANADA_NORTH.getCode()) {
                          code = 29;
                      }
                  }
              }
              catch (Exception ex)
              {
              }

                if(value == 2) {
                    code = 7;
                }
                break;
        }

        return code;
    }

    /**
     * Returns 2 extra driving hours for the listed ids and 0 otherwise. Ids 8, 13, 14, 21 and 22
     * are left out of the list.
     */
    public static int getDrivingHoursExtensionAmount(int ruleSetId)
    {
        int amount = 0;

        switch (ruleSetId)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
                amount = 2;
                break;
        }
        return amount;
    }

    /**
     * Returns the per-shift driving limit in hours from the table, with 13 or 15 hours for the
     * five CANADA_NORTH-sensitive rule sets. The driving extension is added when byJurisdiction is
     * set, except for Canada rule sets that are not Alberta. For example, rule set 3 with
     * byJurisdiction set gives 11 plus that id's extension of 2, which is 13, unless the Canada
     * predicate accepts 3.
     */
    public static int getDrivingShiftHoursAmount(int ruleSetId, int jurisdiction, boolean byJurisdiction)
    {
        int amount = 0;
        switch (ruleSetId)
        {
            case 0:
            case 1:
            case 3:
            case 4:
            case 21:
            case 22:
            case 24:
            case 25:
            case 13:
            case 14:
                amount = 11;
                break;
            case 8:
                amount = 14;
                break;
            case 15:
            case 9:
            case 10:
                amount = 10;
                break;
            case 20:
                amount = 13;
                break;
            case 7:
            case 11:
            case 2:
            case 12:
            case 16:
            case 23:
            case 27:
            case 28:
            case 31:
            case 32:
                amount = 12;
                break;
            case 17:
            case 18:
            case 26:
                amount = 15;
                break;
            case 5:
            case 29:
            case 6:
            case 19:
            case 30:
                amount = 13;
                try {
                    if (jurisdiction > 0) {
                        if (jurisdiction == Core.JurisdictionCoordinates.CANADA_NORTH.getCode())
                        {
                            amount = 15;
                        }
                    }
                }
                catch (Exception ex)
                {
                }
                break;
        }

        // Canadian rule sets other than Alberta get no extension
        if (byJurisdiction && (!Utils.isCanada(ruleSetId) || Utils.isAlberta(ruleSetId)))
        {
            int hoursExtensionAmount = getDrivingHoursExtensionAmount(ruleSetId);
            amount += hoursExtensionAmount;
        }

        return amount;
    }

    /**
     * Returns the per-shift driving violation code. The groups follow getDrivingShiftHoursAmount,
     * except that rule set 20 is grouped with the CANADA_NORTH-sensitive ids under code 8 here,
     * while it has its own 13-hour amount there.
     */
    public static int getDrivingShiftViolationCode(int ruleSetId)
    {
        int code = 0;
        switch (ruleSetId)
        {
            case 0:
            case 3:
            case 13:
            case 1:
            case 4:
            case 14:
            case 21:
            case 22:
            case 24:
            case 25:
                code = 3;
                break;
            case 11:
            case 12:
            case 2:
            case 23:
            case 16:
            case 7:
            case 28:
            case 32:
            case 31:
            case 27:
                code = 18;
                break;
            case 17:
            case 18:
            case 26:
                code = 27;
                break;
            case 8:
                code = 22;
                break;

            case 9:
            case 10:
                code = 25;
                break;

            case 15:
                code = 26;
                break;

            case 19:
            case 5:
            case 30:
            case 6:
            case 29:
            case 20:
                code = 8;
                break;
        }
        return code;
    }

    /**
     * Returns how long the driver has been off duty as of the given event. Canada rule sets read
     * the event's Canada off accumulator and all others read its USA off accumulator. A null
     * event, or an exception, gives 0.
     */
    public static double getOffDutyDuration(int ruleSetId, Event event)
    {
        if(event != null)
        {
            try
            {
                double value;
                if(Utils.isCanada(ruleSetId))
                {
                    value = event.getOffAcum();
                }
                else
                {
                    value = event.getOffAcumUSA();
                }

                return value;
            }
            catch (Exception e)
            {
                Utils.SendErrorToFirebaseCrashlytics("EventManagerUtil.getOffDutyDuration: ", e.getMessage());
                ApolloLogger.getInstance().e("", "Exception", e);
            }
        }

        return 0;
    }

    /**
     * Returns an on-duty hour amount for rule sets 6 and 30 only: 80, or 70 when the jurisdiction
     * equals the CANADA_SOUTH event code. Every other rule set gives 0.
     */
    public static int getOnDutyAmountFor24HoursOffInCycle2(int ruleSetId, int jurisdictionCode)
    {
        int amount = 0;

        switch (ruleSetId)
        {
            case 6:
            case 30:
                amount = 80;

                // This test uses the code from EventTypeInfo, while the other jurisdiction checks
                // here use Core.JurisdictionCoordinates, so a caller must pass a value in the
                // matching form.
                if (jurisdictionCode == EventTypeInfo.JURISDICTION_CANADA_SOUTH.getEventCode())
                {
                    amount = 70;
                }

                break;
        }
        return amount;
    }

    /**
     * Returns the on-duty cycle limit in hours: 60, 70, 80 or 120 by group. Rule sets 5, 19 and 29
     * give 80 in CANADA_NORTH and 70 otherwise, including when the jurisdiction is 0 or below.
     * Unlisted ids give 0.
     */
    public static int getOnDutyCycleHoursAmount(int ruleSetId, int jurisdiction)
    {
        switch (ruleSetId)
        {
            case 0:
            case 3:
            case 9:
            case 15:
            case 21:
            case 24:
            case 13: return 60;

            case 1:
            case 4:
            case 7:
            case 11:
            case 16:
            case 31:
            case 10:
            case 14:
            case 17:
            case 26:
            case 23:
            case 25:
            case 27:
            case 22:

                return 70;

            case 2:
            case 18:
            case 12:
            case 28:
            case 32:

                return 80;

            case 30:
            case 6:
                return 120;

            case 5:
            case 19:
            case 29:
                if (jurisdiction > 0) {
                    try {
                        if (jurisdiction == Core.JurisdictionCoordinates.CANADA_NORTH.getCode()) {
                            return 80;
                        }
                    }
                    catch (Exception ex)
                    {
                    }
                }

                return 70;
        }
        return 0;
    }

    /**
     * Returns the on-duty cycle violation code. The groups match getOnDutyCycleHoursAmount one to
     * one: the 60-hour group gives 1, 70 gives 5, 80 gives 20, 120 gives 13, and the 5, 19 and 29
     * group gives 12. Changing a group in one method needs the same change in the other.
     */
    public static int getOnDutyCycleViolationCode(int ruleSetAdd)
    {
        int code = 0;
        switch (ruleSetAdd)
        {
            case 0:
            case 3:
            case 9:
            case 15:
            case 21:
            case 24:
            case 13:
                return 1;

            case 1:
            case 4:
            case 7:
            case 10:
            case 11:
            case 16:
            case 31:
            case 14:
            case 17:
            case 26:
            case 25:
            case 23:
            case 27:
            case 22:
                return 5;

            case 2:
            case 18:
            case 12:
            case 28:
            case 32:
                return 20;

            case 30:
            case 6:
                return 13;

            case 5:
            case 19:
            case 29:
                return 12;
        }
        return code;
    }

    /**
     * Returns the daily on-duty limit. Rule sets 5, 6, 19, 29 and 30 start at 14, or 18 in
     * CANADA_NORTH, and other ids start at 0. With byJurisdiction set the on-duty extension is
     * added with no Canada filter, unlike getOnDutyShiftHoursAmount. For example, rule set 19 in
     * CANADA_NORTH with byJurisdiction gives 18 plus 2, which is 20.
     */
    public static int getOnDutyDailyHoursAmount(int ruleSetId, int jurisdiction, boolean byJurisdiction)
    {
        int amount = 0;
        switch (ruleSetId)
        {
            case 5:
            case 6:
            case 19:
            case 29:
            case 30:
                amount = 14;
                try {
                    if (jurisdiction > 0) {
                        if (jurisdiction == Core.JurisdictionCoordinates.CANADA_NORTH.getCode()) {
                            amount = 18;
                        }
                    }
                }
                catch (Exception ex)
                {
                }
                break;
        }

        if (byJurisdiction) {
            int hoursExtensionAmount = getOnDutyHoursExtensionAmount(ruleSetId);
            amount += hoursExtensionAmount;
        }

        return amount;
    }

    /**
     * Returns daily on-duty violation code 30 for the same five rule sets that get a daily amount
     * above, and 0 otherwise.
     */
    public static int getOnDutyDailyViolationCode(int ruleSetId)
    {
        int code = 0;
        switch (ruleSetId)
        {
            case 5:
            case 29:
            case 6:
            case 19:
            case 30:
                code = 30;
                break;
        }

        return code;
    }

    /**
     * Returns 2 extra on-duty hours for the same ids as getDrivingHoursExtensionAmount, and 0 for
     * 8, 13, 14, 21, 22 and any unlisted id.
     */
    private static int getOnDutyHoursExtensionAmount(int ruleSetId)
    {
        int amount = 0;

        switch (ruleSetId)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
                amount = 2;
                break;
        }
        return amount;
    }

    /**
     * Gives the 2-hour short-haul extension to 13, 14, 21 and 22, exactly the ids the regular
     * on-duty extension leaves out. Any id therefore gets at most one of the two extensions.
     */
    private static int getOnDutyHoursExtensionAmountShortHaul(int ruleSetId)
    {
        switch (ruleSetId)
        {
            case 13:
            case 14:
            case 21:
            case 22:
                return 2;
        }
        return 0;
    }

    /**
     * Returns the per-shift on-duty limit from the table, then adds up to two extensions. The
     * regular one needs byJurisdiction and a rule set that is not Canada, or is Alberta. The
     * short-haul one needs isShortHaul. For example, rule set 13 with both flags set gives 14 plus
     * 0 plus 2, which is 16.
     */
    public static int getOnDutyShiftHoursAmount(int ruleSetId, int jurisdiction, boolean byJurisdiction, boolean isShortHaul)
    {
        int amount = 0;
        switch (ruleSetId)
        {
            case 0:
            case 1:
            case 3:
            case 4:
            case 21:
            case 22:
            case 24:
            case 25:
            case 15:
            case 13:
            case 14:
                amount = 14;
                break;
            case 7:
            case 9:
            case 16:
            case 10:
            case 20:
                amount = 15;
                break;
            case 2:
            case 11:
            case 12:
            case 23:
            case 27:
            case 28:
            case 31:
            case 32:
                amount = 16;
                break;
            case 17:
            case 18:
            case 26:
                amount = 20;
                break;
            case 5:
            case 29:
            case 6:
            case 19:
            case 30:
                amount = 14;
                try {
                    if (jurisdiction > 0) {
                        if (jurisdiction == Core.JurisdictionCoordinates.CANADA_NORTH.getCode())
                        {
                            amount = 18;
                        }
                    }
                }
                catch (Exception ex)
                {
                }
                break;
        }

        if (byJurisdiction && (!Utils.isCanada(ruleSetId) || Utils.isAlberta(ruleSetId)))
        {
            int hoursExtensionAmount = getOnDutyHoursExtensionAmount(ruleSetId);
            amount += hoursExtensionAmount;
        }

        if(isShortHaul)
        {
            int hoursExtensionAmount = getOnDutyHoursExtensionAmountShortHaul(ruleSetId);
            amount += hoursExtensionAmount;
        }

        return amount;
    }

    /**
     * Returns the per-shift on-duty violation code. Rule set 15 is grouped with code 2 here even
     * though it is in the 14-hour amount group, and rule set 20 is grouped with the
     * CANADA_NORTH-sensitive ids under code 9.
     */
    public static int getOnDutyShiftViolationCode(int ruleSetId)
    {
        int code = 0;
        switch (ruleSetId)
        {
            case 0:
            case 3:
            case 13:
            case 1:
            case 4:
            case 14:
            case 15:
            case 21:
            case 22:
            case 24:
            case 25:
                code = 2;
                break;
            case 11:
            case 12:
            case 23:
            case 27:
            case 2:
            case 31:
            case 32:
            case 28:
                code = 19;
                break;
            case 17:
            case 18:
            case 26:
                code = 28;
                break;
            case 7:
            case 16:
                code = 21;
                break;

            case 9:
            case 10:
                code = 24;
                break;

            case 5:
            case 29:
            case 6:
            case 19:
            case 20:
            case 30:
                code = 9;
                break;
        }
        return code;
    }

    /**
     * Returns the shift length in hours for rule sets 5, 6, 19, 29 and 30: 20 in CANADA_NORTH and
     * 16 otherwise. Other ids give 0. Unlike the methods above, there is no
     * jurisdiction-above-zero guard or catch around the enum lookup.
     */
    public static int getShiftHoursAmount(int ruleSetId, int jurisdiction)
    {
        switch (ruleSetId)
        {
            case 6:
            case 19:
            case 29:
            case 30:
            case 5:
                if (jurisdiction == Core.JurisdictionCoordinates.CANADA_NORTH.getCode()) {
                    return 20;
                }
                return 16;


        }
        return 0;
    }

    /**
     * Returns the hours off needed to reset a shift: 10 for the first group, 8 for the second, and
     * 0 for unlisted ids.
     */
    public static int getShiftResetHours(int ruleSetId)
    {
        switch (ruleSetId)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 17:
            case 18:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 31:
            case 32:
                return 10;

            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 16:
            case 19:
            case 20:
            case 29:
            case 30:
                return 8;
        }

        return 0;
    }

    /**
     * Returns shift violation code 10 for rule sets 5, 29, 6, 19, 20 and 30 and 0 otherwise. Rule
     * set 20 has a code here even though getShiftHoursAmount gives it 0 hours.
     */
    public static int getShiftViolationCode(int ruleSetId)
    {
        int code = 0;

        switch (ruleSetId)
        {
            case 5:
            case 29:
            case 6:
            case 19:
            case 20:
            case 30:
                code = 10;
                break;
        }

        return code;
    }

    /**
     * Same routing as enableAdverseCondition, but it asks the manager for a true/false answer for
     * the given minutes. Rule sets outside the USA and Canada lists, and any exception, give
     * false.
     */
    public static boolean isAdverseConditionEnabledUsingRuleSet(int rulesetId, int minutes)
    {
        boolean enable = false;

        try
        {
            if(rulesetId < 3 || Utils.isFlorida(rulesetId) || Utils.isWisconsin(rulesetId)
                    || Utils.isMichigan(rulesetId)
                    || Utils.isMaryland7DaysPropertyCarrying(rulesetId) || Utils.isMaryland8DaysPropertyCarrying(rulesetId)
                    || Utils.isAlaska(rulesetId))
            {
                enable = EventManagerUSA.IsAdverseConditionEnable(minutes);
            }
            else if(Utils.isCanada(rulesetId))
            {
                enable = EventManagerCanada.IsAdverseConditionEnable(minutes);
            }
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerUtil.isAdverseConditionEnable: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return enable;
    }

    /**
     * Only Asphalt and Oversized rule sets may use the 16-hour short-haul exemption.
     */
    public static boolean isRuleSetAllowToUse16ShortHaulExemption(int ruleSetId)
    {
        return (Utils.isAsphalt(ruleSetId) || Utils.isOversized(ruleSetId));
    }

    /**
     * Reports whether a rule set uses adverse conditions at all. This list adds the salesperson
     * rule sets, Alaska7DaysOilfield and Texas, which enableAdverseCondition and
     * isAdverseConditionEnabledUsingRuleSet do not route, so for those rule sets the latter two
     * return 0 and false.
     */
    public static boolean useAdverseCondition(int ruleSetId)
    {
        return Utils.isUSA(ruleSetId) || Utils.isFlorida(ruleSetId) || Utils.isCanada(ruleSetId) || Utils.isAlaska(ruleSetId)
                || Utils.isWisconsin(ruleSetId) || Utils.isUS7DaysSalesPerson(ruleSetId) || Utils.isUS8DaysSalesPerson(ruleSetId)
                || Utils.isAlaska7DaysOilfield(ruleSetId) || Utils.isMaryland7DaysPropertyCarrying(ruleSetId) || Utils.isMaryland8DaysPropertyCarrying(ruleSetId) ||
                Utils.isMichigan(ruleSetId) || Utils.isTexas(ruleSetId);
    }
}
