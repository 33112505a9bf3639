/*
 * Business logic for drivers on this device: it reads and writes driver records through the
 * MySQLClass singleton and keeps the in-memory active driver and co-driver held by MySingleton
 * matched to the stored active flags. Logout, ToggleDriver and ToggleDriverNew first update the
 * stored records and then set the singletons, while the cleanup methods delete data through the
 * other *BL classes in a fixed order. Logout validation checks connectivity, duty status and
 * pending uploads, and returns one of the string codes declared at the top. The notification
 * methods build System_Notification objects whose buttons are broadcast PendingIntents aimed at
 * NotificationReceiver through createIntent. Most methods catch exceptions, report them to
 * Crashlytics and the logger, and return null, an empty list, a default or nothing.
 */
package bussinessLogic;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import apollo.hos.R;
import apollo.hos.jurisdiction.JurisdictionDataManager;
import apollo.hos.notification.LocalNotificationManager;

import com.google.gson.Gson;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Action_Notification;
import modelClasses.CoDriverReport;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.DriverCMV;
import modelClasses.HosClient;
import modelClasses.System_Notification;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.requests.UpdateDriverRequest;

import receivers.NotificationReceiver;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class DriverBL {

    /**
     * Result codes of ValidateLogout and ValidateLogoutComplete, which callers compare against; an
     * empty string means validation threw instead of producing one of these.
     */
    public static final String OFF_DUTY_BEFORE_LOGOUT = "OFF_DUTY_BEFORE_LOGOUT";
    public static final String PS_ACTIVE = "PS_ACTIVE";
    public static final String NO_CONNECTION = "NO_CONNECTION";
    public static final String VALID_LOGOUT = "VALID_LOGOUT";
    public static final String TRANSFERS_PENDING = "TRANSFERS_PENDING";

    private static final String TAG = "DriverBL";

    /**
     * Returns the stored record for the id, or null both when the lookup throws and when the data
     * layer finds nothing, so callers must null-check.
     */
    public static Driver GetDriver(int hosDriverId) {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetDriver(hosDriverId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.GetDriver: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return null;
    }

    /**
     * Builds an unsaved placeholder driver for time no one is logged in for. Rule set 5 and the
     * Canada South code are defaults that the last known jurisdiction overrides; if anything
     * throws, the partly filled object is still returned.
     */
    public static Driver GetDriverUnidentified(HosClient hosClient, Driver activeDriver, VehicleProfile vehicleProfile) {
        Driver unidentifiedDriver = new Driver();
        try {
            // Get last jurisdiction of the vehicle
            Core.JurisdictionCoordinates jdLastJurisdiction = JurisdictionDataManager.getInstance().getLastJurisdiction();

            unidentifiedDriver.setFirstName("Unidentified Driver’s");

            // The last name is made from the vehicle VIN through Utils.getLastDigitVin, or left
            // empty when no vehicle profile is given.
            unidentifiedDriver.setLastName(vehicleProfile != null ? Utils.getLastDigitVin(vehicleProfile.getTractorVin()) : "");


            unidentifiedDriver.setHosUserName(MySingleton.getInstance().getMobileId());
            unidentifiedDriver.setLicenseNumber("None");
            unidentifiedDriver.setRuleSet(5);
            unidentifiedDriver.setJurisdictionCode(Core.JurisdictionCoordinates.CANADA_SOUTH.getCode());
            // The active driver's time zone and client id take priority, and the HosClient is
            // consulted only when no one is logged in, so hosClient may be null only if
            // activeDriver is not.
            unidentifiedDriver.setTimeZone(activeDriver == null ? hosClient.getTimeZone().toString() : activeDriver.getTimeZone());

            unidentifiedDriver.setHosClientId(activeDriver == null ? hosClient.getHosClientId() : activeDriver.getHosClientId());

            // With no recorded jurisdiction the defaults stay. Otherwise USA and Alaska map to
            // rule set 0, either Canada zone maps to 5, and any other code falls back to 0; for
            // example, a last jurisdiction of CANADA_NORTH gives rule set 5 and that code.
            if (jdLastJurisdiction != null) {
                if (jdLastJurisdiction.getCode() == Core.JurisdictionCoordinates.USA.getCode()
                        || jdLastJurisdiction.getCode() == Core.JurisdictionCoordinates.ALASKA.getCode()) {
                    unidentifiedDriver.setRuleSet(0);

                } else if (jdLastJurisdiction.getCode() == Core.JurisdictionCoordinates.CANADA_SOUTH.getCode()
                        || jdLastJurisdiction.getCode() == Core.JurisdictionCoordinates.CANADA_NORTH.getCode()) {
                    unidentifiedDriver.setRuleSet(5);

                } else {
                    unidentifiedDriver.setRuleSet(0);
                }

                unidentifiedDriver.setJurisdictionCode(jdLastJurisdiction.getCode());
                unidentifiedDriver.setTimeZone(activeDriver == null ? hosClient.getTimeZone().toString() : activeDriver.getTimeZone());
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.GetDriverUnidentified: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "DriverBL.GetDriverUnidentified", e);
        }
        return unidentifiedDriver;
    }

    /**
     * The empty list assigned first is what callers get if the query throws, so they never receive
     * null from this path.
     */
    public static List<Driver> GetDrivers() {
        List<Driver> result = new ArrayList<>();
        try {
            result = MySQLClass.getInstance(MyApplication.GetAppContext()).GetDrivers();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.GetDrivers: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return result;
    }

    /**
     * Guarantees that currentDriver appears in the report list. If the query already returns that
     * id, its order is kept; otherwise the driver is put in front, so ids [7, 9] with current
     * driver 4 become [4, 7, 9].
     */
    public static List<Driver> GetDriversForReport(String keyword, long startTimestamp, long endTimestamp, Driver currentDriver) {
        List<Driver> result = new ArrayList<>();

        try {

            result = MySQLClass.getInstance(MyApplication.GetAppContext()).GetDriversForReport(keyword, startTimestamp, endTimestamp);

            // Drivers are matched by HOS id and not by object identity, because the query builds
            // new Driver objects.
            for (Driver driver : result) {
                if (driver.getHosDriverId() == currentDriver.getHosDriverId()) {
                    return result;
                }
            }

            result.add(0, currentDriver);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.GetDriversForReport: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return result;
    }

    /**
     * There is no try/catch here, so exceptions from the query reach the caller. Only toDate has
     * its hyphens removed before the query; fromDate is passed as given.
     */
    public static List<DriverCMV> GetDriversByCMV(int cmvId, String fromDate, String toDate, long fromTimestamp, long toTimestamp) {

        return MySQLClass.getInstance(MyApplication.GetAppContext()).GetDriversByCMV(cmvId, fromDate, toDate.replace("-", ""), fromTimestamp, toTimestamp);
    }

    /**
     * Reads the stored driver with status 1; GetCoDriver reads status 0. ToggleDriver relies on
     * this pair to reload both singletons after it flips the stored flags.
     */
    public static Driver GetActiveDriver() {

        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetDriverByStatus(1);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.GetActiveDriver: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return null;
    }

    public static Driver GetCoDriver() {

        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetDriverByStatus(0);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.GetCoDriver: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return null;
    }

    /**
     * Resolves the event's co-driver id to a Driver for display. It prefers the logged-in
     * singletons, then the co-driver report table, and otherwise returns a placeholder that
     * carries only the id.
     */
    public static Driver GetCoDriver(Event event) {

        Driver result = null;

        try {

            // Passing -1 as the second id means only the event's co-driver id can match. The
            // result 0 means not logged in here, 1 means the active driver and 2 means the
            // co-driver.
            int isDriverLoggedInThisELD = isDriverLoggedInThisELD(event.getHosCoDriverId(), -1);

            if (isDriverLoggedInThisELD == 0) {

                // A driver not logged in on this device is rebuilt from its CoDriverReport, which
                // fills only id, names and user name.
                CoDriverReport coDriverReport = CoDriverBL.GetCoDriverById(event.getHosCoDriverId());

                if (coDriverReport != null) {
                    result = new Driver();
                    result.setHosDriverId(coDriverReport.getHosDriverId());
                    result.setFirstName(coDriverReport.getFirstName());
                    result.setLastName(coDriverReport.getLastName());
                    result.setHosUserName(coDriverReport.getHosUserName());
                }
            } else if (isDriverLoggedInThisELD == 1) {
                result = MySingleton.getInstance().getActiveDriver();

            } else if (isDriverLoggedInThisELD == 2) {
                result = MySingleton.getInstance().getCoDriver();
            }

        } catch (Exception e) {
        }

        // This also covers a swallowed exception, which is neither logged nor reported. Empty
        // strings instead of nulls let callers concatenate the names without checks.
        if (result == null) {
            result = new Driver();
            result.setHosDriverId(event.getHosCoDriverId());
            result.setFirstName("");
            result.setLastName("");
            result.setHosUserName("");
        }

        return result;
    }

    public static void AddDriver(Driver driver) {

        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).AddDriver(driver);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.AddDriver: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Queues the driver's profile settings for upload instead of sending them now. The Transfer
     * holds the Gson JSON of an UpdateDriverRequest tagged with the UPDATE_DRIVER_NEW motive.
     */
    public static void AddDriverToTransfer(Driver driver) {

        try {
            UpdateDriverRequest updateDriverRequest = new UpdateDriverRequest();
            updateDriverRequest.setHosDriverId(driver.getHosDriverId());
            updateDriverRequest.setRuleSet(driver.getRuleSet());
            updateDriverRequest.setExemption(driver.getExemption());
            updateDriverRequest.setDistanceUnitCode(driver.getDistanceUnitCode());
            updateDriverRequest.setFuelUnitCode(driver.getFuelUnitCode());
            updateDriverRequest.setRuleSetTimestamp(driver.getRuleSetTimestamp());
            updateDriverRequest.setJurisdictionCode(driver.getJurisdictionCode());
            updateDriverRequest.setReasonExemption(driver.getReasonExemption());
            updateDriverRequest.setCanadaEnabled(driver.getCanadaEnabled());
            updateDriverRequest.setHosClient(driver.getHosClientId());

            Gson gson = new Gson();
            Transfer transferItem = new Transfer();
            transferItem.setData(gson.toJson(updateDriverRequest));
            transferItem.setHosDriverId(driver.getHosDriverId());
            // The motive is stored as the enum ordinal, so reordering Core.TransferMotive changes
            // the meaning of transfers already queued.
            transferItem.setMotive(Core.TransferMotive.UPDATE_DRIVER_NEW.ordinal());
            TransferBL.AddTransferToTransfer(transferItem);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.AddDriverToTransfer: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "DriverBL.AddDriverToTransfer", e);
        }
    }

    /**
     * There is no try/catch, so if one delete throws, the deletes after it are skipped, including
     * the driver's pending transfers at the end.
     */
    public static void CleanDataForDriver(int driverActive, int driverCo) {

        EventBL.DeleteEventsAndHeaders(driverActive);
        DriverAcumBL.DeleteDriverAcum(driverActive);
        ViolationBL.DeleteViolations(driverActive);
        NotificationBL.DeleteNotificationsByDriverId(driverActive);
        DocumentBL.DeleteDocumentByDriverId(driverActive);
        FuelReceiptBL.DeleteFuelReceiptByDriverId(driverActive);
        // driverCo of -1 means no co-driver. In that case every report is deleted; otherwise only
        // the co-driver's shipments are removed and reports are kept.
        if (driverCo == -1) {
            ReportBL.deleteAll();
        }

        if (driverCo != -1)
            ShipmentBL.DeleteShipmentsByDriver(driverCo);

        TransferBL.DeleteTransferByHOSDriverId(driverActive);
    }

    /**
     * Wipes data from any earlier session before a new login. The first failing delete ends the
     * sequence, so the tables after it keep their rows.
     */
    public static void CleanDataForLogin() {

        try {
            DriverBL.DeleteAll();
            ReportBL.DeleteOldDVIRReportsAndFiles();

            ECMLinkUpgradeBL.DeleteAll();
            DTCCodeBL.deleteDTCReport();
            DriverCMVBL.DeleteAll();
            EventBL.DeleteELDEventsInLogin();
            ShipmentBL.DeleteShipmentsInLogin();
            HosClientBL.DeleteAllHosClient();
            HomeBaseBL.DeleteAll();

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.CleanData: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "DriverBL.CleanData", e);
        }
    }

    public static void DeleteAll() {
        try {
            // Clears the whole driver table and not one driver; Logout instead updates flags on
            // the existing rows.
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteTable("driver");
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.DeleteAll: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "DriverBL.DeleteAll", e);
        }
    }

    /**
     * Transfers and schedules for the id are deleted first and unconditionally. If the stored
     * record is missing or not active, nothing else changes: the record, singletons and broadcast
     * are all skipped. Exceptions are logged and not rethrown, so a failure midway leaves the
     * earlier deletions in place.
     */
    public static void Logout(int driverId) {

        try {

            // These deletions run before the record is read, so they happen even if the driver
            // turns out to be inactive or missing.
            TransferBL.DeleteTransferByHOSDriverId(driverId);
            ScheduleBL.DeleteSchedulesForDriver(driverId);

            Driver driverLogout = GetDriver(driverId);

            if (driverLogout != null && driverLogout.getActive() == 1) {
                // With both an active driver and a co-driver in memory, the co-driver is promoted
                // and saved as active and logged before the logging-out driver is marked off.
                if (MySingleton.getInstance().getActiveDriver() != null && MySingleton.getInstance().getCoDriver() != null) {

                    Driver coDriver = MySingleton.getInstance().getCoDriver();
                    coDriver.setActive(1);
                    coDriver.setLogged(1);
                    UpdateDriver(coDriver);
                    MySingleton.getInstance().setActiveDriver(coDriver);

                    MySingleton.getInstance().setCoDriver(null);

                    // Looks for a third stored driver to take the freed co-driver slot. For stored
                    // ids 3 (logging out), 5 (promoted) and 8, driver 8 becomes the logged
                    // co-driver; with only those two stored, no one qualifies and the slot stays
                    // null.
                    List<Driver> drivers = GetDrivers();

                    if (drivers.size() >= 2) {

                        for (Driver driver : drivers) {
                            if (driver.getHosDriverId() != driverLogout.getHosDriverId() && driver.getHosDriverId() != coDriver.getHosDriverId()) {
                                driver.setActive(0);
                                driver.setLogged(1);
                                UpdateDriver(driver);
                                MySingleton.getInstance().setCoDriver(driver);
                                // Only the first qualifying driver is taken, in the order
                                // GetDrivers returns them.
                                break;
                            }
                        }
                    } else {
                        MySingleton.getInstance().setCoDriver(null);
                    }
                } else {
                    // With a single driver, no one remains on the device, so the vehicle-level ECM
                    // link upgrade and DTC report schedules and data are cleared as well.
                    MySingleton.getInstance().setActiveDriver(null);
                    ScheduleBL.DeleteECMLinkUpgradeSchedule();
                    ECMLinkUpgradeBL.DeleteAll();
                    ScheduleBL.DeleteDTCReportSchedule();
                    DTCCodeBL.deleteDTCReport();
                }

                // The logging-out record is written last, after any promotion, so the stored rows
                // never show two drivers active at once from this method.
                driverLogout.setActive(0);
                driverLogout.setLogged(0);
                UpdateDriver(driverLogout);

                // Announces the logout by broadcast with code 1 and a localized message. The
                // target package comes from the stored "packageName" value, and this app's own
                // package name travels in the extras so the receiver can answer it.
                Intent intent = new Intent();
                intent.setAction("ACTION_LOGOUT_DRIVER");  //BroadcastCode
                // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the target app even if it
                // has not been started since install or was force-stopped.
                intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                Bundle extras = new Bundle();
                extras.putInt("code", 1);
                extras.putString("message", MyApplication.GetAppContext().getString(R.string.logout_successful));
                intent.setPackage(Utils.GetValue("packageName"));
                extras.putString("packageName", MyApplication.GetAppContext().getPackageName());
                intent.putExtras(extras);
                MyApplication.GetAppContext().sendBroadcast(intent);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.Logout: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "DriverBL.Logout", e);
        }
    }

    /**
     * Checks run in a fixed order and the first hit wins. Offline returns NO_CONNECTION before any
     * duty check; the driver not being OFF comes next, then a co-driver in PS.
     */
    public static String ValidateLogout(Driver driver, Driver coDriver) {
        try {
            if (Utils.IsOnline()) {
                Event lastEventDriver = EventBL.GetLastActiveDutyStatusChangeWithDriver(driver.getHosDriverId());
                // A driver with no duty status event passes this check; only a last status other
                // than "OFF" blocks logout.
                if (lastEventDriver != null && !lastEventDriver.getNewDriverStatus().equals("OFF")) {
                    return OFF_DUTY_BEFORE_LOGOUT;
                }

                if (coDriver != null
                        && EventBL.GetNewDutyStatus(EventBL.GetLastActiveDutyStatusChangeWithDriver(coDriver.getHosDriverId())).equals("PS")) {
                    return PS_ACTIVE;
                }

                return VALID_LOGOUT;
            }
            return NO_CONNECTION;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The same checks as ValidateLogout, plus two upload checks placed between the duty status
     * check and the co-driver PS check. The first check that matches sets the result.
     */
    public static String ValidateLogoutComplete(Driver driver, Driver coDriver) {
        try {
            if (Utils.IsOnline()) {
                Event lastEventDriver = EventBL.GetLastActiveDutyStatusChangeWithDriver(driver.getHosDriverId());
                if (lastEventDriver != null && !lastEventDriver.getNewDriverStatus().equals("OFF")) {
                    return OFF_DUTY_BEFORE_LOGOUT;
                }

                // The count is queried again for the log message, so each pending-transfer result
                // costs two queries.
                if (TransferBL.GetTransfersFromTransfer(driver.getHosDriverId()).size() > 0) {
                    ApolloLogger.getInstance().d(TAG, "Pending TransferBL.GetTransfersFromTransfer: " + TransferBL.GetTransfersFromTransfer(driver.getHosDriverId()).size());
                    return TRANSFERS_PENDING;
                }

                // Pending reports are checked for the whole device and not for this driver, so
                // reports left by any driver also block logout.
                if (ReportBL.GetPendingReports().size() > 0) {
                    ApolloLogger.getInstance().d(TAG, "Pending ReportBL.GetPendingReports: " + ReportBL.GetPendingReports().size());
                    return TRANSFERS_PENDING;
                }

                if (coDriver != null
                        && EventBL.GetNewDutyStatus(EventBL.GetLastActiveDutyStatusChangeWithDriver(coDriver.getHosDriverId())).equals("PS")) {
                    return PS_ACTIVE;
                }

                return VALID_LOGOUT;
            }
            return NO_CONNECTION;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns false while the vehicle is above Core.VELOCITY_IN_MOTION and either driver's last
     * duty status is "D". It defaults to true, so if the active driver is null the exception is
     * logged and true is returned.
     */
    public static boolean canCheckNotification() {

        boolean canCheckNotification = true;
        Driver currentDriver = MySingleton.getInstance().getActiveDriver();
        Driver currentCoDriver = MySingleton.getInstance().getCoDriver();

        try {
            //Get the current event of the driver
            Event currentEventDriver = EventBL.GetLastActiveDutyStatusChangeWithDriver(currentDriver.getHosDriverId());

            if (Utils.GetLastSpeed() > Core.VELOCITY_IN_MOTION && currentEventDriver != null && "D".equals(currentEventDriver.getNewDriverStatus())) {
                canCheckNotification = false;
            }

            if (currentCoDriver != null) {
                Event currentEventCoDriver = EventBL.GetLastActiveDutyStatusChangeWithDriver(currentCoDriver.getHosDriverId());
                if (Utils.GetLastSpeed() > Core.VELOCITY_IN_MOTION && currentEventCoDriver != null && "D".equals(currentEventCoDriver.getNewDriverStatus())) {
                    canCheckNotification = false;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.canCheckNotification: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "DriverBL.canCheckNotification", e);
        }
        return canCheckNotification;
    }

    public static void ShowNotificationGoToOnDuty(Driver driver) {
        try {
            Context context = MyApplication.GetAppContext();

            Event lastActiveDutyStatus = EventBL.GetLastActiveDutyStatus(driver,true);
            if (lastActiveDutyStatus != null && "D".equals(lastActiveDutyStatus.getNewDriverStatus())) {
                ApolloLogger.getInstance().d(TAG, "Going to show notification of change of state 3");
                // Shown only when the last status is "D". It uses id 8 and its own channel, and
                // names the ON DUTY button's action as the delete action, so dismissing it is
                // handled like choosing On Duty.
                System_Notification systemNotification = new System_Notification(
                        8,
                        "ACTION_DRIVING_NOTIFICATION_DELETE", 60L, context.getString(R.string.alert_for_driver, driver.getHosUserName()), context.getString(R.string.continue_with_last_status, lastActiveDutyStatus.getNewDriverStatus()), context.getString(R.string.default_notification_channel_id_6), System.currentTimeMillis() / 1000, driver.getHosDriverId());

                Intent intentOpcion1 = createIntent(context, "ACTION_DRIVING_NOTIFICATION", 0);
                // Both PendingIntents use request code 0 but different actions, so Android keeps
                // them as separate intents. Only the ON DUTY intent carries the driver id; the
                // DRIVING one passes 0, so it has no extra.
                PendingIntent pendingIntentOpcion1 = PendingIntent.getBroadcast(context, 0, intentOpcion1, PendingIntent.FLAG_IMMUTABLE);
                Action_Notification opcion1 = new Action_Notification(
                        context.getString(R.string.driving).toUpperCase(), R.drawable.driving_small, pendingIntentOpcion1
                );
                systemNotification.getActionNotificationList().add(opcion1);

                Intent intentOpcion2 = createIntent(context, "ACTION_DRIVING_NOTIFICATION_DELETE", driver.getHosDriverId());
                PendingIntent pendingIntentOpcion2 = PendingIntent.getBroadcast(context, 0, intentOpcion2, PendingIntent.FLAG_IMMUTABLE);
                Action_Notification opcion2 = new Action_Notification(
                        context.getString(R.string.on_duty).toUpperCase(), R.drawable.on_duty_small, pendingIntentOpcion2
                );
                systemNotification.getActionNotificationList().add(opcion2);
                systemNotification.setActionDeleteNotificationObj(opcion2);


                Notification notificationDVIR = LocalNotificationManager.getInstance().getNotification(systemNotification);
                LocalNotificationManager.getInstance().showSystemNotification(notificationDVIR, systemNotification);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.ShowNotificationGoToOnDuty: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "DriverBL.ShowNotificationGoToOnDuty", e);
        }
    }

    /**
     * Only drivers on a Canadian rule set are notified. The message is the fixed text followed by
     * a new line and the current rule set's name from RuleSetBL.
     */
    public static void showChangeRuleSetNotification(Driver driver) {

        try {
            Context context = MyApplication.GetAppContext();
            if (driver != null && Utils.isCanada(driver.getRuleSet())) {

                String textNotification = context.getString(R.string.text_ruleset_notification);
                textNotification += "\n   " + RuleSetBL.getRuleSetName(driver.getRuleSet());

                System_Notification systemNotification = new System_Notification(
                        10, "ACTION_RULE_SET_NOTIFICATION", 0L,
                        context.getString(R.string.alert_for_driver, driver.getHosUserName()), textNotification, context.getString(R.string.default_notification_channel_id_8), System.currentTimeMillis() / 1000, driver.getHosDriverId());

                // The first button carries the notification's own action and the second its
                // _CANCEL variant. Neither carries a driver id, so the receiver must take the
                // driver from elsewhere.
                Intent intentTittle = createIntent(context, "ACTION_RULE_SET_NOTIFICATION", 0);
                PendingIntent pendingIntentTittle = PendingIntent.getBroadcast(context, 0, intentTittle, PendingIntent.FLAG_IMMUTABLE);

                Action_Notification opcion1 = new Action_Notification(
                        context.getString(R.string.text_change_profile), R.drawable.edit_log, pendingIntentTittle
                );
                systemNotification.getActionNotificationList().add(opcion1);

                Intent intentOpcion2 = createIntent(context, "ACTION_RULE_SET_NOTIFICATION_CANCEL", 0);
                PendingIntent pendingIntentOpcion2 = PendingIntent.getBroadcast(context, 0, intentOpcion2, PendingIntent.FLAG_IMMUTABLE);

                Action_Notification opcion2 = new Action_Notification(
                        context.getString(R.string.cancel), R.drawable.ic_delete_black, pendingIntentOpcion2
                );
                systemNotification.getActionNotificationList().add(opcion2);


                Notification notificationDVIR = LocalNotificationManager.getInstance().getNotification(systemNotification);
                LocalNotificationManager.getInstance().showSystemNotification(notificationDVIR, systemNotification);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.showChangeRuleSetNotification: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "DriverBL.showChangeRuleSetNotification", e);
        }
    }

    /**
     * Fires only for Canadian rule sets, with notification id 7 and its own channel, so it can be
     * shown next to the rule set notice that uses id 10.
     */
    public static void showChangeJurisdictionNotification(Driver driver, Core.JurisdictionCoordinates jdNewJurisdiction) {

        try {
            Context context = MyApplication.GetAppContext();
            if (Utils.isCanada(driver.getRuleSet())) {
                System_Notification systemNotification = new System_Notification(
                        7, "ACTION_JURISDICTION_NOTIFICATION", 0L,
                        context.getString(R.string.alert_for_driver, driver.getHosUserName()), context.getString(R.string.text_change_jurisdiction), context.getString(R.string.default_notification_channel_id_5), System.currentTimeMillis() / 1000, driver.getHosDriverId());

                Intent intentTittle = createIntent(context, "ACTION_JURISDICTION_NOTIFICATION", 0);
                PendingIntent pendingIntentTittle = PendingIntent.getBroadcast(context, 0, intentTittle, PendingIntent.FLAG_IMMUTABLE);

                Action_Notification opcion1 = new Action_Notification(
                        context.getString(R.string.text_change_profile), R.drawable.edit_log, pendingIntentTittle
                );
                systemNotification.getActionNotificationList().add(opcion1);

                Intent intentOpcion2 = createIntent(context, "ACTION_JURISDICTION_NOTIFICATION_CANCEL", 0);
                PendingIntent pendingIntentOpcion2 = PendingIntent.getBroadcast(context, 0, intentOpcion2, PendingIntent.FLAG_IMMUTABLE);

                Action_Notification opcion2 = new Action_Notification(
                        context.getString(R.string.cancel), R.drawable.ic_delete_black, pendingIntentOpcion2
                );
                systemNotification.getActionNotificationList().add(opcion2);


                Notification notificationDVIR = LocalNotificationManager.getInstance().getNotification(systemNotification);
                LocalNotificationManager.getInstance().showSystemNotification(notificationDVIR, systemNotification);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.showChangeJurisdictionNotification: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "DriverBL.showChangeJurisdictionNotification", e);
        }
    }

    /**
     * For a Canadian rule set, this tells the driver personal use is disabled and then ends any
     * personal use or yard move at once. The status change does not wait for either button.
     */
    public static void showPUNotification(Driver activeDriver) {

        try {
            Context context = MyApplication.GetAppContext();
            if (Utils.isCanada(activeDriver.getRuleSet())) {
                System_Notification systemNotification = new System_Notification(
                        6, "ACTION_PU_NOTIFICATION_DISABLE", 0L,
                        context.getString(R.string.alert_for_driver, activeDriver.getHosUserName()), context.getString(R.string.text_pu_disable), context.getString(R.string.default_notification_channel_id_4), System.currentTimeMillis() / 1000, activeDriver.getHosDriverId());

                Intent intentTittle = createIntent(context, "ACTION_PU_NOTIFICATION_DISABLE", 0);
                PendingIntent pendingIntentTittle = PendingIntent.getBroadcast(context, 0, intentTittle, PendingIntent.FLAG_IMMUTABLE);

                Action_Notification opcion1 = new Action_Notification(
                        context.getString(R.string.ok), R.drawable.edit_log, pendingIntentTittle
                );
                systemNotification.getActionNotificationList().add(opcion1);

                // Both buttons end up with the same action and no extras, so OK and Cancel send
                // the same broadcast through one PendingIntent.
                Intent intentOpcion2 = createIntent(context, "ACTION_PU_NOTIFICATION_DISABLE", 0);
                intentOpcion2.setAction("ACTION_PU_NOTIFICATION_DISABLE");

                PendingIntent pendingIntentOpcion2 = PendingIntent.getBroadcast(context, 0, intentOpcion2, PendingIntent.FLAG_IMMUTABLE);

                Action_Notification opcion2 = new Action_Notification(
                        context.getString(R.string.cancel), R.drawable.ic_delete_black, pendingIntentOpcion2
                );
                systemNotification.getActionNotificationList().add(opcion2);

                Notification notificationDVIR = LocalNotificationManager.getInstance().getNotification(systemNotification);
                LocalNotificationManager.getInstance().showSystemNotification(notificationDVIR, systemNotification);

                // This runs after the notification is posted, and both drivers are passed so the
                // co-driver's personal use or yard move can be ended too.
                EventBL.ExitOfPersonalUseYardMove(
                        activeDriver,
                        MySingleton.getInstance().getCoDriver());
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.showPUNotification: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "DriverBL.showPUNotification", e);
        }
    }

    /**
     * Builds an explicit intent for NotificationReceiver. A driverId of 0 or less adds no
     * "HOSDriverId" extra, so the receiver cannot tell a missing id from one that was never sent.
     */
    public static Intent createIntent(Context context, String accion, int driverId) {
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setAction(accion);
        if (driverId > 0)
            intent.putExtra("HOSDriverId", driverId);
        return intent;
    }

    public static void UpdateDriver(Driver driver) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateDriver(driver);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.UpdateDriver: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * For a driver whose day starts at midnight, the given value is ignored and the accumulator's
     * current cycle start is moved back to 00:00:00 local time; otherwise the given value is
     * stored as is.
     */
    public static void SetCycleStartTimestampByStarting24hTime(Driver driver, DriverAcum acum, long value) {

            if (driver.getStarting24hTime() == Core.Starting24hTime.MIDNIGHT.ordinal()) {
                long timestampNow = acum.getCycleStartTimestamp();
                Calendar c = Calendar.getInstance();
                // Setting the zone after the instant keeps the instant and recomputes the fields
                // in the driver's zone, so clearing hour, minute and second gives local midnight.
                // In UTC, a start of 90000 seconds gives 86400.
                c.setTimeInMillis(timestampNow * 1000L);
                c.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                value = c.getTimeInMillis() / 1000L;
            }
            acum.setCycleStartTimestamp(value);
    }

    /**
     * Swaps roles only when exactly two drivers are stored. Each stored flag is inverted, so [1,
     * 0] becomes [0, 1], and both singletons are then reloaded from the store instead of reusing
     * these objects.
     */
    public static void ToggleDriver() {
        try {
            List<Driver> drivers = GetDrivers();

            if (drivers != null && drivers.size() == 2) {
                Driver activeDriver = drivers.get(0);
                Driver coDriver = drivers.get(1);

                activeDriver.setActive(activeDriver.getActive() == 0 ? 1 : 0);
                UpdateDriver(activeDriver);

                coDriver.setActive(coDriver.getActive() == 0 ? 1 : 0);
                UpdateDriver(coDriver);
                MySingleton.getInstance().setActiveDriver(GetActiveDriver());
                MySingleton.getInstance().setCoDriver(GetCoDriver());
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.ToggleDriver: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Makes the given driver active in storage and every other stored driver inactive. The driver
     * must be among the stored drivers, since the second loop reads activeDriver's id.
     */
    public static void ToggleDriverNew(Driver driver) {

        try {
            List<Driver> drivers = GetDrivers();
            // The previously active driver becomes the co-driver unless a driving one is found
            Driver coDriver = GetActiveDriver();
            Driver activeDriver = null;

            coDriver.setActive(0);

            for (Driver driverItem : drivers) {
                if (driverItem.getHosDriverId() == driver.getHosDriverId()) {
                    driverItem.setActive(1);
                    activeDriver = driverItem;
                } else {
                    driverItem.setActive(0);
                }
                UpdateDriver(driverItem);
            }

            // The first other driver whose current status is "D" becomes the co-driver. If none is
            // driving, the co-driver is the previously active driver as loaded before the loop.
            for (Driver driverItem : drivers) {
                if (DriverBL.GetNewDutyStatus(driverItem.getHosDriverId()).equals("D") && driverItem.getHosDriverId() != activeDriver.getHosDriverId()) {
                    coDriver = driverItem;
                    break;
                }
            }

            // Singletons are set only after every stored row is updated, so an exception in the
            // loops leaves the in-memory roles unchanged.
            MySingleton.getInstance().setActiveDriver(activeDriver);
            MySingleton.getInstance().setCoDriver(coDriver);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.ToggleDriverNew: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Returns an empty string when the lookup throws, which never equals a real status code such
     * as "D".
     */
    public static String GetNewDutyStatus(int hosDriverId) {
        try {
            Event event = EventBL.GetLastActiveDutyStatusChangeWithDriver(hosDriverId);

            return EventBL.GetNewDutyStatus(event);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.GetNewDutyStatus: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return "";
    }

    /**
     * Only the active driver counts; a co-driver logged in on this device gives false here but 2
     * from isDriverLoggedInThisELD.
     */
    public static boolean isDriverLoggedInThisDevice(int hosDriverId) {

        Driver activeDriver = MySingleton.getInstance().getActiveDriver();

        return activeDriver != null && activeDriver.getHosDriverId() == hosDriverId;

    }


    /**
     * Returns 1 if the active driver matches either id, 2 if the co-driver does, and 0 otherwise.
     * The active driver is checked first, so if both match it wins. Pass -1 as the second id to
     * test a single driver.
     */
    public static int isDriverLoggedInThisELD(int firstHosDriverId, int secondHosDriverId) {

        Driver activeDriver = MySingleton.getInstance().getActiveDriver();

        if (activeDriver != null && (activeDriver.getHosDriverId() == firstHosDriverId || activeDriver.getHosDriverId() == secondHosDriverId)) {
            return 1;
        }

        Driver coDriver = MySingleton.getInstance().getCoDriver();

        if (coDriver != null && (coDriver.getHosDriverId() == firstHosDriverId || coDriver.getHosDriverId() == secondHosDriverId)) {
            return 2;
        }

        return 0;
    }

    /**
     * Reminds each logged-in driver whose last status is personal use ("PU") or yard move ("YM")
     * to continue or end it. The active driver uses notification id 4 and the co-driver id 5 on
     * separate channels, so both can be shown at once.
     */
    public static void VerifyDriverStatus() {

        try {
            ApolloLogger.getInstance().d(TAG, "In VerifyDriverStatus");
            Context context = MyApplication.GetAppContext();

            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            Driver coDriver = MySingleton.getInstance().getCoDriver();

            Event lastEventDriver = EventBL.GetLastActiveDutyStatus(activeDriver,true);

            ApolloLogger.getInstance().d(TAG, "In VerifyDriverStatus, lastEventDriver current status: " + (lastEventDriver != null ? lastEventDriver.getNewDriverStatus(): "No Status"));

            // Null-safe string comparisons make a missing event or status skip the notification
            // instead of throwing.
            if (lastEventDriver != null
                    && ("PU".equals(lastEventDriver.getNewDriverStatus()) || "YM".equals(lastEventDriver.getNewDriverStatus()))) {
                ApolloLogger.getInstance().d(TAG, "Going to show notification of change of state 1");

                System_Notification systemNotification = new System_Notification(
                        4,
                        "ACTION_PU_NOTIFICATION_DELETE_DRIVER", 0L, context.getString(R.string.alert_for_driver, activeDriver.getHosUserName()), context.getString(R.string.continue_with_last_status, lastEventDriver.getNewDriverStatus()), context.getString(R.string.default_notification_channel_id_2), System.currentTimeMillis() / 1000,  activeDriver.getHosDriverId());

                Intent intent1 = createIntent(context, "ACTION_PU_NOTIFICATION_DRIVER", 0);
                PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, 0, intent1, PendingIntent.FLAG_IMMUTABLE);
                Action_Notification opcion1 = new Action_Notification(
                        context.getString(R.string.ok), R.drawable.edit_log, pendingIntent1
                );
                systemNotification.getActionNotificationList().add(opcion1);

                // Cancel's action matches the delete action given to the notification, so
                // dismissing it is handled like pressing Cancel. The _DRIVER action suffix, and
                // not an id extra, tells the receiver which role it concerns.
                Intent intent2 = createIntent(context, "ACTION_PU_NOTIFICATION_DELETE_DRIVER", 0);
                PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 0, intent2, PendingIntent.FLAG_IMMUTABLE);
                Action_Notification opcion2 = new Action_Notification(
                        context.getString(R.string.cancel), R.drawable.ic_delete_black, pendingIntent2
                );
                systemNotification.getActionNotificationList().add(opcion2);

                //Contenido de la notificación
                Notification notification = LocalNotificationManager.getInstance().getNotification(systemNotification);
                LocalNotificationManager.getInstance().showSystemNotification(notification, systemNotification);
            }

            // The co-driver check is independent of the active driver's result, so both
            // notifications can be posted in one call.
            if (coDriver != null) {
                Event lastEventCoDriver = EventBL.GetLastActiveDutyStatus(coDriver,false);

                ApolloLogger.getInstance().d(TAG, "In VerifyDriverStatus, lastEventCoDriver current status: " + (lastEventCoDriver != null ? lastEventCoDriver.getNewDriverStatus(): "No Status"));

                if (lastEventCoDriver != null
                        && ("PU".equals(lastEventCoDriver.getNewDriverStatus()) || "YM".equals(lastEventCoDriver.getNewDriverStatus()))) {
                    ApolloLogger.getInstance().d(TAG, "Going to show notification of change of state 2");

                    System_Notification systemNotification = new System_Notification(
                            5,
                            "ACTION_PU_NOTIFICATION_DELETE_CODRIVER", 0L, context.getString(R.string.alert_for_driver, coDriver.getHosUserName()), context.getString(R.string.continue_with_last_status, lastEventCoDriver.getNewDriverStatus()), context.getString(R.string.default_notification_channel_id_3), System.currentTimeMillis() / 1000,  coDriver.getHosDriverId());

                    Intent intent1 = createIntent(context, "ACTION_PU_NOTIFICATION_CODRIVER", 0);
                    PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, 0, intent1, PendingIntent.FLAG_IMMUTABLE);
                    Action_Notification opcion1 = new Action_Notification(
                            context.getString(R.string.ok), R.drawable.edit_log, pendingIntent1
                    );
                    systemNotification.getActionNotificationList().add(opcion1);

                    // Uses the _CODRIVER action pair so the receiver can tell these buttons from
                    // the active driver's, which share request code 0.
                    Intent intent2 = createIntent(context, "ACTION_PU_NOTIFICATION_DELETE_CODRIVER", 0);
                    PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 0, intent2, PendingIntent.FLAG_IMMUTABLE);
                    Action_Notification opcion2 = new Action_Notification(
                            context.getString(R.string.cancel), R.drawable.ic_delete_black, pendingIntent2
                    );
                    systemNotification.getActionNotificationList().add(opcion2);

                    //Contenido de la notificación
                    Notification notification = LocalNotificationManager.getInstance().getNotification(systemNotification);
                    LocalNotificationManager.getInstance().showSystemNotification(notification, systemNotification);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.VerifyDriverStatus: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
}
