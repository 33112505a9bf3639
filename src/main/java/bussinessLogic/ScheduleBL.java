/*
 * Keeps timed schedule rows for drivers in the MySQLClass store: it adds them, deletes them by id
 * or by type, and queries them by time or type. Type filters go to the data layer as one string of
 * single-quoted ScheduleType ordinals joined by commas. On a duty-status change,
 * UpdateChangeStatusSchedule first clears the driver's intermediate-log, dashboard and end-of-day
 * schedules. It then adds new ones based on the new status, the ECM connection and the last speed,
 * and finally calls UpdateViolationsSchedule. That method clears the driver's violation schedules
 * and rebuilds them from rule-set limits, DriverAcum totals and an exemption amount, using
 * ViolationFactory and ScheduleFactory. Most failures are only logged, so callers get no error
 * signal.
 */
package bussinessLogic;

import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.schedules.ScheduleFactory;
import bussinessLogic.schedules.ScheduleManager;
import bussinessLogic.violations.ViolationFactory;
import bussinessLogic.violations.ViolationManager;

import com.google.gson.Gson;

import dataAccess.MySQLClass;

import ecm.data.ECMDataManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Schedule;
import modelClasses.Violation;
import modelClasses.event.Event;

import services.ApolloLogger;
import services.BluetoothService;

import utils.Core;
import utils.Core.ScheduleType;
import utils.MyApplication;
import utils.Utils;

public class ScheduleBL
{


    /**
     * Tag for the debug lines written while setting intermediate-log schedules.
     */
    private static final String TAG = "ScheduleBL";
    /**
     * Copies the generated id into item so it can later be passed to DeleteSchedule; on failure
     * the id is left as it was and the error is logged.
     */
    public static void AddSchedule(Schedule item)
    {
        try
        {
            int id =  MySQLClass.getInstance(MyApplication.GetAppContext()).AddSchedule(item);
            item.setId(id);
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("ScheduleBL.AddSchedule: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * No try block, so data-layer exceptions reach the caller; the filter holds one quoted
     * ordinal, and -1 is passed where DeleteSchedulesForDriver passes a driver id.
     */
    public static void DeleteDTCReportSchedule() {
        String schedulesStringToDelete =  "'" + String.valueOf(ScheduleType.DTC_REPORT.ordinal()) + "'";
        MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteSchedulesByTypes(schedulesStringToDelete,-1);
    }

    /**
     * Same form as DeleteDTCReportSchedule, for the UPGRADE_FIRMWARE type only.
     */
    public static void DeleteECMLinkUpgradeSchedule() {
        String schedulesStringToDelete =  "'" + String.valueOf(ScheduleType.UPGRADE_FIRMWARE.ordinal()) + "'";
        MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteSchedulesByTypes(schedulesStringToDelete,-1);
    }

    public static void DeleteSchedule(int Id)
    {
        try
        {

            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteSchedule(Id);

        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("ScheduleBL.DeleteViolationSchedule: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Clears five driver-scoped types, the union of the sets used by
     * DeleteSchedulesForDutyStatusChange and DeleteViolationsSchedule, but through
     * DeleteSchedulesByTypes with the driver id.
     */
    public static void DeleteSchedulesForDriver(int DriverId)
    {
        try
        {
            String schedulesStringToDelete =  "";
            // Ordinals follow the ScheduleType declaration order, so reordering that enum changes
            // which stored rows these filters match.
            schedulesStringToDelete = "'" + String.valueOf(ScheduleType.POSSIBLE_VIOLATION.ordinal()) + "'";
            schedulesStringToDelete += ",'" + String.valueOf(ScheduleType.INTERMDIATE_LOG.ordinal()) + "'";
            schedulesStringToDelete += ",'" + String.valueOf(ScheduleType.DASHBOARD.ordinal()) + "'";
            schedulesStringToDelete += ",'" + String.valueOf(ScheduleType.VIOLATION.ordinal()) + "'";
            schedulesStringToDelete += ",'" + String.valueOf(ScheduleType.END_OF_DAY.ordinal()) + "'";

            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteSchedulesByTypes(schedulesStringToDelete,DriverId);
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("ScheduleBL.DeleteSchedulesForDutyStatusChange: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Clears exactly the three types UpdateChangeStatusSchedule can create, so each status change
     * starts from none of them.
     */
    private static void DeleteSchedulesForDutyStatusChange(int DriverId)
    {

        try
        {
            String schedulesStringToDelete =  "";
            schedulesStringToDelete =  "'" + String.valueOf(ScheduleType.INTERMDIATE_LOG.ordinal()) + "'";
            schedulesStringToDelete += ",'" + String.valueOf(ScheduleType.DASHBOARD.ordinal()) + "'";
            schedulesStringToDelete += ",'" + String.valueOf(ScheduleType.END_OF_DAY.ordinal()) + "'";

            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteSchedulesForDutyStatusChange(DriverId, schedulesStringToDelete);
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("ScheduleBL.DeleteSchedulesForDutyStatusChange: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Diagnostic and malfunction types plus INTERMDIATE_LOG, passed with -1 instead of a driver
     * id; a failure is ignored without any logging.
     */
    public static void DeleteSchedulesForELD()
    {
        try
        {
            String schedulesStringToDelete =  "";
            schedulesStringToDelete = "'" + String.valueOf(ScheduleType.POWER_DIAGNOSTIC.ordinal()) + "'";
            schedulesStringToDelete += ",'" + String.valueOf(ScheduleType.ENGINE_SYNC_DIAGNOSTIC.ordinal()) + "'";
            schedulesStringToDelete += ",'" + String.valueOf(ScheduleType.UNIDENTIFIED_DRIVING_RECORDS_DIAGNOSTIC.ordinal()) + "'";
            schedulesStringToDelete += ",'" + String.valueOf(ScheduleType.POWER_MALFUNCTION.ordinal()) + "'";
            schedulesStringToDelete += ",'" + String.valueOf(ScheduleType.ENGINE_SYNC_MALFUNCTION.ordinal()) + "'";
            schedulesStringToDelete += ",'" + String.valueOf(ScheduleType.INTERMDIATE_LOG.ordinal()) + "'";
            schedulesStringToDelete += ",'" + String.valueOf(ScheduleType.DATA_RECORDING_MALFUNCTION.ordinal()) + "'";
            schedulesStringToDelete += ",'" + String.valueOf(ScheduleType.POSITIONING_MALFUNCTION.ordinal()) + "'";

            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteSchedulesByTypes(schedulesStringToDelete, -1);
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Clears only POSSIBLE_VIOLATION and VIOLATION for the driver, just before
     * UpdateViolationsSchedule rebuilds them.
     */
    private static void DeleteViolationsSchedule(int DriverId)
    {
        try
        {
            String schedulesStringToDelete =  "";
            schedulesStringToDelete = "'" + String.valueOf(Core.ScheduleType.POSSIBLE_VIOLATION.ordinal()) + "'";
            schedulesStringToDelete += ",'" + String.valueOf(Core.ScheduleType.VIOLATION.ordinal()) + "'";

            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteSchedulesForDutyStatusChange(DriverId, schedulesStringToDelete);
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("ScheduleBL.DeleteViolationsSchedule: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * An empty list on failure, reported only to Crashlytics and not to the app logger.
     */
    public static List<Schedule> GetSchedulesBeforeATime(long time)
    {
        List<Schedule> list = new ArrayList<>();
        try
        {
            list = MySQLClass.getInstance(MyApplication.GetAppContext()).GetSchedulesBeforeATime(time);
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("ScheduleBL.GetSchedulesBeforeATime: ", ex.getMessage());
        }

        return list;
    }
    /**
     * Loads every schedule and filters in memory; type must be compared as an ordinal, such as
     * ScheduleType.DASHBOARD.ordinal().
     */
    public static List<Schedule> GetSchedulesByType(int type)
    {
        List<Schedule> list = new ArrayList<>();
        try
        {
            List<Schedule> listSchedules = MySQLClass.getInstance(MyApplication.GetAppContext()).GetSchedules();
            for(Schedule item : listSchedules)
            {
                if(item.getType() == type)
                    list.add(item);
            }
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("ScheduleBL.GetSchedulesByType: ", ex.getMessage());
        }

        return list;
    }

    /**
     * Rebuilds the status-driven schedules, then always the violation schedules. Old schedules are
     * deleted first, so an exception later on leaves them removed with no replacement. The error is
     * only logged.
     */
    public static void UpdateChangeStatusSchedule(Event item, Driver driver, boolean hasPersonalLog)
    {
        try
        {
            // A null event returns before any deletion, so existing schedules stay untouched.
            if (item == null)
                return;

            //DELETE INT/DASHBOARD/EOD SCHEDULES
            DeleteSchedulesForDutyStatusChange(item.getHosDriverId());

            String status = EventBL.GetNewDutyStatus(item);
            // Epoch seconds; all schedule times built below are in seconds.
            long now = System.currentTimeMillis() / 1000;

            if (item != null)
            {
                // Only movement statuses and ON get new status schedules; for other statuses this
                // method only deletes, then rebuilds violations.
                if (Utils.isMovementStatus(status) || status.equals("ON"))
                {
                    if (status.equals("D") || status.equals("ON"))
                    {
                        // Twenty minutes ahead: for example, now = 1,000,000 gives 1,001,200.
                        long twentyMinutesTimeStamp = now + (20 * 60);
                        Schedule dashboardSchedule = new Schedule(ScheduleType.DASHBOARD.ordinal(), item.getHosDriverId(), twentyMinutesTimeStamp, 0, "", "");

                        AddSchedule(dashboardSchedule);
                    }

                    ApolloLogger.getInstance().d(TAG, "Trying to set INT/MOV log schedule. Performing mandatory checks.");
                    //MOVEMENT STATUS WITH THE ECM CONNECTED
                    if (Utils.isMovementStatus(status) && ECMDataManager.getInstance().isECMConnected())
                    {
                        //GET SPEED
                        boolean afterDrivingTime = BluetoothService.getLastSpeed().getValue() > Core.VELOCITY_IN_MOTION;
                        // The intermediate-log and end-of-day schedules need both a connected ECM
                        // and a last speed above VELOCITY_IN_MOTION, so a stopped vehicle in D
                        // gets only the dashboard schedule.
                        if (afterDrivingTime)
                        {
                            // One hour ahead: now + 3600.
                            long oneHourTimestamp = now + (60 * 60);
                            Schedule intermediateLog = new Schedule(ScheduleType.INTERMDIATE_LOG.ordinal(),item.getHosDriverId(), oneHourTimestamp, 0, "", "");
                            AddSchedule(intermediateLog);
                            ApolloLogger.getInstance().d(TAG, "Adding a schedule for INT log now: item: " + new Gson().toJson(intermediateLog));

                            // driver must be non-null on this path; an exception here jumps to the
                            // catch, and UpdateViolationsSchedule is then not called.
                            Calendar date = new GregorianCalendar(TimeZone.getTimeZone(driver.TimeZone()));
                            // now is whole seconds, so the millisecond field is zero and the sets
                            // below land exactly on midnight.
                            date.setTimeInMillis(now * 1000);

                            //Move to midnight at the start of the next day in the driver's time zone
                            date.set(Calendar.HOUR_OF_DAY, 0);
                            date.set(Calendar.MINUTE, 0);
                            date.set(Calendar.SECOND, 0);

                            // Example: 14:30:15 local becomes 00:00:00 the same day, then one day
                            // is added, giving the next midnight; Calendar handles month and year
                            // rollover.
                            date.add(Calendar.DAY_OF_MONTH, 1);
                            long endOfDayTime = date.getTimeInMillis() / 1000;
                            // The end-of-day schedule is added only when it lies strictly in the
                            // future.
                            if (now < endOfDayTime)
                            {
                                Schedule eod = new Schedule(ScheduleType.END_OF_DAY.ordinal(),item.getHosDriverId(), endOfDayTime, 0, "", "");
                                AddSchedule(eod);
                            }
                        }
                    }
                }
            }
            // Reached for every non-null event, whatever the new status.
            UpdateViolationsSchedule(item, driver, hasPersonalLog);
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("ScheduleBL.UpdateChangeStatusSchedule: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Deletes existing violation schedules of the event's driver, then recomputes them. If
     * the driver, the violation manager, the DriverAcum or the schedule manager is missing,
     * nothing is added back. The old schedules stay deleted.
     */
    public static void UpdateViolationsSchedule(Event item, Driver driver, boolean hasPersonalLog)
    {
        try
        {
            if (item == null)
                return;

            //DELETE ALL POSSIBLE VIOLATION/VIOLATION SCHEDULES
            DeleteViolationsSchedule(item.getHosDriverId());

            // With a null driver the old violation schedules are already deleted and none are
            // added.
            if(driver != null)
            {
                int ruleSet = driver.getRuleSet();

                ViolationManager violationManager = ViolationFactory.MakeViolationManager(ruleSet, driver, item);
                DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(item.getHosDriverId());
                if (violationManager != null && driverAcum != null)
                {
                    List<Violation> violations = new ArrayList<>();

                    // The adverse-condition flag counts only together with hasPersonalLog in the
                    // shift limits, while the daily limits receive hasPersonalLog directly.
                    boolean useAdverseCondition = EventManagerUtil.useAdverseCondition(driver.getRuleSet());

                    int cycleTime = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode());
                    // Short haul is on only when getShortHaulEnabled() returns 1; any other value
                    // counts as off.
                    int workTimeShift = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), useAdverseCondition && hasPersonalLog, driver.getShortHaulEnabled() == 1);
                    int drivingTimeShift = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), useAdverseCondition && hasPersonalLog);
                    // The DriverAcum deferral day feeds only the daily driving limit.
                    int drivingTimeDaily = EventManagerUtil.getDrivingDailyHoursAmount(ruleSet, driver.getJurisdictionCode(), driverAcum.getDeferralDay(), hasPersonalLog);
                    int workTimeDaily = EventManagerUtil.getOnDutyDailyHoursAmount(ruleSet, driver.getJurisdictionCode(), hasPersonalLog);

                    long newteS = System.currentTimeMillis() / 1000;

                    //OFF EVENT AT THE CURRENT TIME, USED TO GET THE AMOUNT EXEMPTION
                    Event lastEventUntilCheckDoubleTripDropTrailer = new Event();
                    // Synthetic OFF event at the current second with header id 0, built only in
                    // memory here and passed as the end point to GetAmountExemption.
                    lastEventUntilCheckDoubleTripDropTrailer.setTimestamp(newteS);
                    lastEventUntilCheckDoubleTripDropTrailer.setHosHeaderId(0);
                    lastEventUntilCheckDoubleTripDropTrailer.setNewDriverStatus("OFF");

                    double amountExemption = EventBL.GetAmountExemption(item, lastEventUntilCheckDoubleTripDropTrailer, driver);

                    violations = violationManager.getNextViolations(driver, item, driverAcum, ruleSet, drivingTimeShift, workTimeShift, cycleTime, drivingTimeDaily, workTimeDaily, amountExemption);

                    // A null manager from the factory means the computed violations produce no
                    // schedules.
                    ScheduleManager scheduleManager = ScheduleFactory.MakeScheduleManager(ruleSet, driver, item);

                    if (scheduleManager != null)
                    {
                        // Each schedule is inserted separately; AddSchedule catches its own
                        // errors, so one failed insert does not stop the rest.
                        List<Schedule> pv = scheduleManager.getSchedules(violations, item);
                        for (Schedule s : pv)
                            AddSchedule(s);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Any earlier failure, including one after the deletions, ends here, so the driver may
            // be left with fewer violation schedules than before.
            Utils.SendErrorToFirebaseCrashlytics("ScheduleBL.UpdateViolationsSchedule: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }
}
