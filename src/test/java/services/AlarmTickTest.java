/*
 * Checks what AlarmService's tick and the ECM data callbacks write: notifications, transfer-queue
 * rows, renewed schedules, duty-status, malfunction and diagnostic events, and status broadcasts.
 * setUp restarts the app and stores driver 51 with a vehicle profile on asset 7. It also stores a
 * duty history of OFF 20 hours ago, ON 3 hours ago and D 2 hours ago, which later checks build on.
 * Tests then add due schedules or feed readings through ECMDataManager, start the service through
 * tick and poll until the expected row appears. The service that tick starts is kept in a field so
 * tearDown can destroy it.
 */
package services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apollo.hos.malfunctions.DependencyProvider;
import distance.PUDistanceDataManager;
import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.NotificationBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.TransferBL;
import bussinessLogic.rulesets.EventManagerUtil;
import modelClasses.Driver;
import modelClasses.HomeBase;
import modelClasses.HosClient;
import modelClasses.Schedule;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.StatusBroadcastUtils;
import utils.Utils;

/** AlarmService's 15-second tick and the malfunction events it drives. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class AlarmTickTest {

    /**
     * Driver id used for every seeded event and schedule.
     */
    private static final int ID = 51;
    /**
     * Epoch seconds taken in setUp; schedules and events are placed relative to it.
     */
    private long now;
    /**
     * Events carry this mobile id, and the malfunction and diagnostic lookups are keyed by it.
     */
    private String mobileId;
    /**
     * Set by tick and destroyed in tearDown. Tests that destroy it early either set it to null or
     * replace it through a second tick.
     */
    private ServiceController<AlarmService> service;

    @Before
    public void setUp() throws Exception {
        apollo.hos.TestApp.restartApp();   // a new process: no movement left from another test
        now = System.currentTimeMillis() / 1000;
        mobileId = MySingleton.getInstance().getMobileId();
        Driver driver = new Driver();
        driver.setHosDriverId(ID);
        driver.setHosClientId(1);
        driver.setHomeBase(new HomeBase());
        driver.setShortHaulEnabled(0);
        DriverBL.AddDriver(driver);
        MySingleton.getInstance().setActiveDriver(driver);
        VehicleProfile vehicle = new VehicleProfile();
        vehicle.setHosAssetId(7);
        vehicle.setTractorNumber("T7");
        MySingleton.getInstance().setVehicleProfile(vehicle);
        // The first OFF event is stored directly, as the base that the later changes follow.
        EventBL.AddEvent(duty(now - 20 * 3600, "OFF", "OFF"));
        // ON 3 h ago and D 2 h ago go through UpdateValuesForDutyStatusChange against the last
        // active status, so the driver's totals are computed; the dashboard test expects 2 h
        // driving and 3 h on shift from them.
        for (Event e : new Event[] {duty(now - 3 * 3600, "OFF", "ON"), duty(now - 2 * 3600, "ON", "D")}) {
            EventManagerUtil.UpdateValuesForDutyStatusChange(e, EventBL.GetLastActiveDutyStatusChangeWithDriver(ID), driver,
                    new ArrayList<>(), Core.TransferMotive.ADD_EVENT.ordinal(), null);
        }
    }

    @After
    public void tearDown() {
        // Null when a test has already destroyed the service itself.
        if (service != null) service.destroy();
    }

    /**
     * Builds an active, driver-edited duty-status event. The code follows the new status: "D"
     * gives 3, "ON" gives 4 and anything else gives 1, for example "OFF"; the personal-use test
     * overrides the code itself.
     */
    private Event duty(long ts, String old, String status) {
        Event e = new Event();
        e.setHosDriverId(ID);
        e.setMobileId(mobileId);
        e.setTimestamp(ts);
        e.setEventType(EventType.DUTY_STATUS.ordinal());
        e.setEventCode("D".equals(status) ? 3 : "ON".equals(status) ? 4 : 1);
        e.setEventStatus(EventStatus.ACTIVE.ordinal());
        e.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
        e.setOldDriverStatus(old);
        e.setNewDriverStatus(status);
        return e;
    }

    /** Starts the service (one tick runs) and waits up to 10 s for done. */
    private void tick(BooleanSupplier done) throws InterruptedException {
        // Creating and starting the service runs one tick; the field keeps the service for
        // tearDown.
        service = Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
        // Up to 200 rounds of idling plus a 50 ms real sleep, about 10 s, so work on other threads
        // can progress between checks.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last idle delivers whatever the final round posted before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("tick did not finish", done.getAsBoolean());
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> list = new ArrayList<>();
        // Every broadcast the application has sent so far, filtered to the given action.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) list.add(i);
        }
        return list;
    }

    @Test
    public void dueViolationGoesToTheInboxAndTheAlert() throws Exception {
        // Due 30 s ago. The second schedule is due in an hour and must not fire.
        ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.VIOLATION.ordinal(), ID, now - 30, now - 3600, "11 hours driving", "11 hours driving - 10:00"));
        ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.VIOLATION.ordinal(), ID, now + 3600, now - 3600, "14 hours on duty", "later"));
        tick(() -> !broadcasts("VIOLATION_ACKNOWLEDGED").isEmpty());
        assertEquals("11 hours driving", NotificationBL.GetNotifications(ID).get(0).getSubject());
        // Exactly one notification, from the due violation only.
        assertEquals(1, NotificationBL.GetNotifications(ID).size());
        String message = broadcasts("VIOLATION_ACKNOWLEDGED").get(0).getStringExtra("message");
        assertTrue(message, message.contains("11 hours driving") && !message.contains("14 hours"));
        // The fired schedule is removed and the later one remains.
        assertEquals(1, ScheduleBL.GetSchedulesByType(Core.ScheduleType.VIOLATION.ordinal()).size());
    }

    @Test
    public void dashboardScheduleQueuesTheDriversClocksAndRepeats() throws Exception {
        // The dashboard step is given a GPS fix timed at now.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.7);
        fix.setLongitude(-97.1);
        fix.setTime(now * 1000);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Dashboard schedule due 10 s ago.
        ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.DASHBOARD.ordinal(), ID, now - 10, 0, "", ""));
        int motive = Core.TransferMotive.UPDATE_DRIVER_ACUM_DASHBOARD.ordinal();
        tick(() -> !TransferBL.GetTransfersByMotive(motive).isEmpty());
        Transfer transfer = TransferBL.GetTransfersByMotive(motive).get(0);
        JsonObject dashboard = JsonParser.parseString(transfer.getData()).getAsJsonObject().getAsJsonObject("dashboard");
        assertEquals("D", dashboard.get("dutyStatus").getAsString());
        // From setUp: D at 2 h ago gives 2 h driving, and ON at 3 h ago gives 3 h on shift.
        assertEquals(2, dashboard.get("drvShiftAcum").getAsDouble(), 0.01);
        assertEquals(3, dashboard.get("onShiftAcum").getAsDouble(), 0.01);
        List<Schedule> next = ScheduleBL.GetSchedulesByType(Core.ScheduleType.DASHBOARD.ordinal());
        assertEquals(1, next.size());
        // The schedule is replaced by one at least 1200 s (20 minutes) ahead.
        assertTrue(next.get(0).getOccurrenceTime() >= now + 1200);
    }

    /** The driver off duty on an automatic-ECM carrier; after whileStopped, the ECM reports the truck moving. The driving event. */
    private Event ecmDrives(Runnable whileStopped) throws InterruptedException {
        // Moves the driver to OFF an hour ago, so the driving status can only come from ECM
        // movement.
        EventManagerUtil.UpdateValuesForDutyStatusChange(duty(now - 3600, "D", "OFF"), EventBL.GetLastActiveDutyStatusChangeWithDriver(ID),
                MySingleton.getInstance().getActiveDriver(), new ArrayList<>(), Core.TransferMotive.ADD_EVENT.ordinal(), null);
        HosClient client = new HosClient();
        // Turns on the carrier's automatic ECM setting, under which movement records driving.
        client.setEcmAutomatic(1);
        MySingleton.getInstance().setHosAppClient(client);
        // Created before any reading, as in every test here that feeds ECM readings into duty
        // status.
        Robolectric.buildService(BluetoothService.class).create();
        whileStopped.run();
        long ms = System.currentTimeMillis();
        // Engine at 1300 RPM, then a speed of 60 twenty seconds ago and 70 now: sustained
        // movement.
        ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(1300, ms), true);
        ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(60, ms - 20000));
        ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(70, ms));
        BooleanSupplier driving = () -> "D".equals(EventBL.GetNewDutyStatus(EventBL.GetLastActiveDutyStatusChangeWithDriver(ID)));
        // Waits up to 600 × 50 ms = 30 s for the automatic D event.
        for (int i = 0; i < 600 && !driving.getAsBoolean(); i++) Thread.sleep(50);
        Event last = EventBL.GetLastActiveDutyStatusChangeWithDriver(ID);
        assertEquals("D", last.getNewDriverStatus());
        assertEquals(EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), last.getEventOrigin());
        return last;
    }

    @Test
    public void ecmSpeedMovesTheDriverToAutomaticDriving_withoutAGpsFixTheMissingDataDiagnostic() throws Exception {
        // Seconds before the drive, used as the lower bound for the diagnostic's timestamp.
        long start = System.currentTimeMillis() / 1000;
        Event last = ecmDrives(() -> { });
        // With no fix, the driving event's latitude is "X".
        assertEquals("X", last.getLatitude());
        // moving with no GPS fix: the driving event has no location, so the missing-data diagnostic is logged with
        // the timestamp of the drive's first duty status at speed
        Event missing = EventBL.GetLastMalFunctionDiagnostic(mobileId, "'" + Core.DiagnosticCode.MISSING_DATA.getCode() + "'");
        assertEquals(EventCode.DIAGNOSTIC_LOGGED.getCode(), missing.getEventCode());
        assertTrue(missing.getTimestamp() >= start && missing.getTimestamp() <= last.getTimestamp());
    }

    @Test
    public void drivingWithGpsFixes_theDrivingEventHasItsPlaceAndNoMissingDataDiagnostic() throws Exception {
        long ms = System.currentTimeMillis();
        Event last = ecmDrives(() -> {
            // 6 miles in 3-mile steps, each followed by a fix: the no-location checker never sees 5 miles without one
            for (int i = 0; i < 3; i++) {
                // Odometer readings of 5000, 5003 and 5006 at 15 s steps, with the system clock
                // advanced to match.
                ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(5000 + 3 * i, ms + i * 15000));
                ShadowSystemClock.advanceBy(Duration.ofSeconds(15));
                apollo.hos.TestApp.gpsFix(32.78, -96.80, "Dallas", "TX");
            }
        });
        // The driving event takes its place from the last fix.
        assertEquals("32.78/-96.80 Dallas", last.getLatitude() + "/" + last.getLongitude() + " " + last.getCity());
        assertNull(EventBL.GetLastMalFunctionDiagnostic(mobileId, "'" + Core.DiagnosticCode.MISSING_DATA.getCode() + "'"));
    }

    @Test
    public void hourlyIntermediateLogWhileDrivingWithTheEcm() throws Exception {
        // Already driving automatically for 10 minutes.
        Event driving = duty(now - 600, "D", "D");
        driving.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
        EventBL.AddEvent(driving);
        Robolectric.buildService(BluetoothService.class).create();
        ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(1300, System.currentTimeMillis()), true);
        ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(88, System.currentTimeMillis()));
        // Intermediate-log schedule due 5 s ago.
        ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.INTERMDIATE_LOG.ordinal(), ID, now - 5, now - 3600, "", ""));
        // Waits for an intermediate event stamped within the last minute.
        tick(() -> !EventBL.GetIntermediateEventsByTimestamps(ID, now - 60, 0).isEmpty());
        Event log = EventBL.GetIntermediateEventsByTimestamps(ID, now - 60, 0).get(0);
        assertEquals(EventType.INTERMEDIATE_LOG.ordinal(), log.getEventType());
        assertEquals(EventCode.INTERMEDIATE_CONVENTIONAL.getCode(), log.getEventCode());
        List<Schedule> next = ScheduleBL.GetSchedulesByType(Core.ScheduleType.INTERMDIATE_LOG.ordinal());
        assertEquals(1, next.size());
        // Renewed at least an hour ahead.
        assertTrue(next.get(0).getOccurrenceTime() >= now + 3600);
    }

    @Test
    public void unidentifiedDrivingRaisesItsDiagnostic() throws Exception {
        // Driver id 0 with automatic origin marks this driving as unidentified.
        Event unidentified = duty(now - 2 * 3600, "OFF", "D");
        unidentified.setHosDriverId(0);
        unidentified.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
        EventBL.AddEvent(unidentified);
        ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.UNIDENTIFIED_DRIVING_RECORDS_DIAGNOSTIC.ordinal(), 0, now - 5, now - 3600, "", ""));
        // Polls for a diagnostic with code '5' on this mobile id.
        tick(() -> EventBL.GetLastMalFunctionDiagnostic(mobileId, "'5'") != null);
        assertEquals(EventCode.DIAGNOSTIC_LOGGED.getCode(), EventBL.GetLastMalFunctionDiagnostic(mobileId, "'5'").getEventCode());
        List<Intent> status = broadcasts(StatusBroadcastUtils.DIAGNOSTIC_STATUS_ACTION);
        // The latest diagnostic-status broadcast reports a diagnostic as active.
        assertTrue(status.get(status.size() - 1).getBooleanExtra(utils.Diagnostic.IS_DIAGNOSTIC_ACTIVE, false));
        assertTrue(EventBL.IsDiagnostic(mobileId, ID));
    }

    @Test
    public void anUnidentifiedDriveThatStopsGetsItsOnDutyEvent() throws Exception {
        // No active driver, so both the drive and the ON event belong to driver 0.
        MySingleton.getInstance().setActiveDriver(null);
        Event drive = duty(now - 1200, "OFF", "D");
        drive.setHosDriverId(0);
        drive.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
        drive.setTractorNumber("T7");
        EventBL.AddEvent(drive);
        // the tick's call once the unit has stood still long enough, with nobody logged in
        EventBL.moveToOnDutyWithTimestamp(null, now);
        // Found by tractor number T7, the drive's tractor.
        Event on = EventBL.GetLastActiveDutyStatusChangeUnidentified("T7", null);
        assertEquals("ON", on.getNewDriverStatus());
        assertEquals(0, on.getHosDriverId());
        assertEquals("D", on.getOldDriverStatus());
    }

    @Test
    public void dtcReportAndAppUpdateSchedulesRepeatAndAskTheServer() throws Exception {
        ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.DTC_REPORT.ordinal(), ID, now - 5, 0, "", ""));
        ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.UPDATE_APP_VERSION.ordinal(), 0, now - 5, 0, "", ""));
        int motive = Core.TransferMotive.CHECK_UPDATE_APP.ordinal();
        int dtc = Core.ScheduleType.DTC_REPORT.ordinal();
        // Waits for both results: the app-update check transfer and the renewed DTC schedule.
        tick(() -> !TransferBL.GetTransfersByMotive(motive).isEmpty() && !ScheduleBL.GetSchedulesByType(dtc).isEmpty());
        // The DTC report repeats at least 900 s (15 minutes) on, and the app-update check at least
        // 86400 s (one day) on.
        assertTrue(ScheduleBL.GetSchedulesByType(dtc).get(0).getOccurrenceTime() >= now + 900);
        assertTrue(ScheduleBL.GetSchedulesByType(Core.ScheduleType.UPDATE_APP_VERSION.ordinal()).get(0).getOccurrenceTime() >= now + 86400);
        // The update check is queued for the active driver, even though its schedule used driver
        // 0.
        assertEquals(ID, TransferBL.GetTransfersByMotive(motive).get(0).getHosDriverId());
    }

    @Test
    public void personalUseStartedFromAPcStatusRecordsItsDistanceUntilTheStatusChanges() throws Exception {
        Driver driver = MySingleton.getInstance().getActiveDriver();
        // Personal use recorded as an allowed-condition event, 10 minutes ago.
        Event pu = duty(now - 600, "D", "PU");
        pu.setEventType(EventType.ALLOWED_CONDITIONS.ordinal());
        pu.setEventCode(EventCode.PERSONAL_USE.getCode());
        EventManagerUtil.UpdateValuesForDutyStatusChange(pu, EventBL.GetLastActiveDutyStatusChangeWithDriver(ID), driver,
                new ArrayList<>(), Core.TransferMotive.ADD_EVENT.ordinal(), null);
        PUDistanceDataManager distance = PUDistanceDataManager.getInstance();
        // Waits until PUDistanceDataManager reports that the driver is in PU.
        tick(distance::isInPU);
        long ms = System.currentTimeMillis();
        // Odometer 5000 and then 5012 ten seconds later adds 12 to the daily PU total.
        ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(5000, ms - 10000));
        ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(5012, ms));
        assertEquals(12, DriverAcumBL.GetDriverAcum(ID).getPuDailyAcum(), 1e-9);
        // Destroyed here because the next tick overwrites the field, which would otherwise leave
        // this service running.
        service.destroy();
        EventManagerUtil.UpdateValuesForDutyStatusChange(duty(now - 60, "PU", "OFF"), EventBL.GetLastActiveDutyStatusChangeWithDriver(ID), driver,
                new ArrayList<>(), Core.TransferMotive.ADD_EVENT.ordinal(), null);
        // A fresh service's tick sees OFF and leaves PU. The reading of 5020 afterwards adds
        // nothing, so the total stays at 12.
        tick(() -> !distance.isInPU());
        ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(5020, ms + 10000));
        assertEquals(12, DriverAcumBL.GetDriverAcum(ID).getPuDailyAcum(), 1e-9);
    }

    @Test
    public void powerMalfunctionIsLoggedAndClearedAgain() {
        // Logged a minute ago and cleared now; both events fall within the queried window of now -
        // 120 to now + 1.
        DependencyProvider.INSTANCE.getMalfunctionInstance().triggerPowerMalfunction(now - 60);
        assertTrue(EventBL.IsMalFunction(mobileId));
        DependencyProvider.INSTANCE.getMalfunctionInstance().clearPowerMalfunction(now);
        assertFalse(EventBL.IsMalFunction(mobileId));
        StringBuilder log = new StringBuilder();
        for (Event e : EventBL.GetCertificationLoginLogoutDiagnosticMalfunctions(ID, now - 120, now + 1)) {
            log.append(e.getEventType()).append('/').append(e.getEventCode()).append('/').append(e.getMalFunctionDiagnosticCode()).append(' ');
        }
        int type = EventType.DIAGNOSTIC.ordinal();
        // The expected order is logged then cleared, both with code P, written as type/code/code
        // entries.
        assertEquals(type + "/" + EventCode.MALFUNCTION_LOGGED.getCode() + "/P " + type + "/" + EventCode.MALFUNCTION_CLEARED.getCode() + "/P ", log.toString());
        List<Intent> status = broadcasts(StatusBroadcastUtils.MALFUNCTION_STATUS_ACTION);
        // One broadcast per change: active first, inactive second.
        assertEquals(2, status.size());
        assertTrue(status.get(0).getBooleanExtra(utils.Malfunction.IS_MALFUNCTION_ACTIVE, false));
        assertFalse(status.get(1).getBooleanExtra(utils.Malfunction.IS_MALFUNCTION_ACTIVE, true));
    }

    @Test
    public void dataTransferDiagnosticIsLoggedAndClearedAgain() {
        // true logs the diagnostic a minute ago and false clears it now; both events carry code 4.
        EventBL.checkDataTransferDiagnostic(now - 60, true);
        assertTrue(EventBL.IsDiagnostic(mobileId, ID));
        EventBL.checkDataTransferDiagnostic(now, false);
        assertFalse(EventBL.IsDiagnostic(mobileId, ID));
        StringBuilder log = new StringBuilder();
        for (Event e : EventBL.GetCertificationLoginLogoutDiagnosticMalfunctions(ID, now - 120, now + 1)) {
            log.append(e.getEventCode()).append('/').append(e.getMalFunctionDiagnosticCode()).append(' ');
        }
        assertEquals(EventCode.DIAGNOSTIC_LOGGED.getCode() + "/4 " + EventCode.DIAGNOSTIC_CLEARED.getCode() + "/4 ", log.toString());
        List<Intent> status = broadcasts(StatusBroadcastUtils.DIAGNOSTIC_STATUS_ACTION);
        assertEquals(2, status.size());
        assertFalse(status.get(1).getBooleanExtra(utils.Diagnostic.IS_DIAGNOSTIC_ACTIVE, true));
    }
    @Test
    public void engineStateChangesWritePowerUpAndShutDownEvents() {
        Robolectric.buildService(BluetoothService.class).create();
        // The second true repeats the same state and writes no event, so the log shows one IGN_ON
        // and then one IGN_OFF.
        ECMDataManager.getInstance().OnEngineState(true);
        ECMDataManager.getInstance().OnEngineState(true);
        ECMDataManager.getInstance().OnEngineState(false);
        StringBuilder log = new StringBuilder();
        // ENGINE_ON_OFF events of driver ID since now - 1, oldest first.
        for (Event e : dataAccess.MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(ID, "", now - 1, 0, null, null,
                "'" + EventType.ENGINE_ON_OFF.ordinal() + "'", null, null, null, "ASC", 0)) {
            log.append(e.getNewDriverStatus()).append('/').append(e.getEventCode()).append(' ');
        }
        assertEquals("IGN_ON/1 IGN_OFF/3 ", log.toString());
        // The state changes leave exactly one POWER_DIAGNOSTIC schedule.
        assertEquals(1, ScheduleBL.GetSchedulesByType(Core.ScheduleType.POWER_DIAGNOSTIC.ordinal()).size());
    }

    @Test
    public void migrationsRunFromTheStoredVersionUpToTheOneThatAsksTheServer() throws Exception {
        modelClasses.ELD eld = MySingleton.getInstance().getEld();
        // Stored version 201 with no version timestamp; the tick runs the migrations from here.
        eld.setAppVersion(201);
        eld.setTimestampVersion(0);
        bussinessLogic.EldBL.AddEld(eld);
        int motive = Core.TransferMotive.DOWNLOAD_DATA_FOR_UPDATE_VERSION.ordinal();
        tick(() -> !TransferBL.GetTransfersByMotive(motive).isEmpty());
        // 202 makes the app-version check due now, 208 goes by, 232 asks the server for the drivers' MOA info and waits
        assertEquals(232, (int) MySingleton.getInstance().getEld().getAppVersion());
        // Stopping at 232 also stamps the version time.
        assertTrue(MySingleton.getInstance().getEld().getTimestampVersion() > 0);
        assertEquals(1, ScheduleBL.GetSchedulesByType(Core.ScheduleType.UPDATE_APP_VERSION.ordinal()).size());
        JsonObject request = JsonParser.parseString(TransferBL.GetTransfersByMotive(motive).get(0).getData()).getAsJsonObject();
        assertEquals(Core.TransferSubMotive.DOWNLOAD_MOA_INFO.ordinal(), request.get("motive").getAsInt());
    }

    @Test
    public void migration258MovesAPendingReportIntoTheHosFolder() throws Exception {
        // HOSFolder under the public Downloads directory, holding a 3-byte file.
        java.io.File old = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), "HOSFolder");
        old.mkdirs();
        java.nio.file.Files.write(new java.io.File(old, "dvir-258.jpg").toPath(), new byte[]{1, 2, 3});
        modelClasses.ReportService report = new modelClasses.ReportService();
        report.setHosDriverId(ID);
        report.setTimestamp(now);
        report.setFileName("dvir-258.jpg");
        // Only the bare file name is known; the full path is empty.
        report.setFileNameFull("");
        bussinessLogic.ReportBL.addDVIRReport(report);
        modelClasses.ELD eld = MySingleton.getInstance().getEld();
        // Version 257 makes the 258 migration run; the tick waits until the stored version equals
        // the app's version code.
        eld.setAppVersion(257);
        eld.setTimestampVersion(0);
        bussinessLogic.EldBL.AddEld(eld);
        tick(() -> MySingleton.getInstance().getEld().getAppVersion() == Utils.GetVersionCode());
        // the report uploader reads it from the HOS folder, with its bytes
        java.io.File moved = new java.io.File(Utils.getAlbumStorageDirHOS(), "dvir-258.jpg");
        assertTrue(moved.isFile());
        assertEquals(3, java.nio.file.Files.readAllBytes(moved.toPath()).length);
    }

    @Test
    public void aDestroyedServiceTicksNoMore() throws Exception {
        org.robolectric.shadows.ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Waits until the tick has started some service.
        tick(() -> app.peekNextStartedService() != null);
        service.destroy();
        // Set to null so tearDown does not destroy the service a second time.
        service = null;
        app.clearStartedServices();
        // 20 s of looper time is longer than one 15-second tick period, so a tick still running
        // would start GPSService again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        for (Intent started = app.getNextStartedService(); started != null; started = app.getNextStartedService()) {
            assertFalse(started.toString(), GPSService.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    @Test
    public void dataRecordingMalfunctionClearsWhenThereIsSpaceAgain() throws Exception {
        // An active malfunction with code R, logged ten minutes ago.
        Event logged = new Event();
        logged.setMobileId(mobileId);
        logged.setHosDriverId(ID);
        logged.setTimestamp(now - 600);
        logged.setEventType(EventType.DIAGNOSTIC.ordinal());
        logged.setEventCode(EventCode.MALFUNCTION_LOGGED.getCode());
        logged.setEventStatus(EventStatus.ACTIVE.ordinal());
        logged.setMalFunctionDiagnosticCode("R");
        EventBL.AddEvent(logged);
        ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.DATA_RECORDING_MALFUNCTION.ordinal(), 0, now - 5, 0, "", ""));
        // Polls until the latest R event is no longer the logged one.
        tick(() -> EventBL.GetLastMalFunctionDiagnostic(mobileId, "'R'").getEventCode() != EventCode.MALFUNCTION_LOGGED.getCode());
        assertEquals(EventCode.MALFUNCTION_CLEARED.getCode(), EventBL.GetLastMalFunctionDiagnostic(mobileId, "'R'").getEventCode());
        List<Schedule> next = ScheduleBL.GetSchedulesByType(Core.ScheduleType.DATA_RECORDING_MALFUNCTION.ordinal());
        assertEquals(1, next.size());
        // Renewed at least an hour ahead.
        assertTrue(next.get(0).getOccurrenceTime() >= now + 3600);
    }

    @Test
    public void truckStoppedFiveMinutesMovesTheDriverToOnDutyAfterTheWarning() throws Exception {
        Event driving = duty(now - 1800, "D", "D");
        driving.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
        EventBL.AddEvent(driving);
        Robolectric.buildService(BluetoothService.class).create();
        long ms = System.currentTimeMillis();
        // Engine idling at 700 RPM. Speed was 60 fifteen minutes ago (900000 ms), 0 about 6.7
        // minutes ago (400000 ms) and 0 now: stopped for over five minutes.
        ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(700, ms), true);
        ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(60, ms - 900000));
        ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(0, ms - 400000));
        ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(0, ms));
        // the driver is warned first, and moved to on duty 59 s later
        BooleanSupplier onDuty = () -> "ON".equals(EventBL.GetNewDutyStatus(EventBL.GetLastActiveDutyStatusChangeWithDriver(ID)));
        // Waits up to 1400 × 50 ms = 70 s, enough for the warning and the 59 s wait that follows
        // it.
        for (int i = 0; i < 1400 && !onDuty.getAsBoolean(); i++) Thread.sleep(50);
        Thread.sleep(2000);   // each speed reading checked the stop: the other 59 s waits end here, not in the next test
        Event last = EventBL.GetLastActiveDutyStatusChangeWithDriver(ID);
        assertEquals("ON", last.getNewDriverStatus());
        assertEquals(EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), last.getEventOrigin());
    }
    @Test
    public void ecmOffForHalfAnHourWhileDrivingLogsThePowerMalfunctionAtTheDisconnection() throws Exception {
        EventBL.GetLastActiveDutyStatus(MySingleton.getInstance().getActiveDriver(), true);   // the driver's status as the app keeps it
        long ms = System.currentTimeMillis();
        // First odometer reading, 40 minutes ago (2400000 ms).
        ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(1000, ms - 2400000));
        // ACL disconnect and then connect broadcasts, each delivered by idling the looper.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        // Odometer up by 40 a minute ago: the unit moved while disconnected.
        ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(1040, ms - 60000));
        // the tick's power-malfunction checks: 39 min disconnected while the odometer moved
        tick(() -> EventBL.IsMalFunction(mobileId));
        Event logged = EventBL.GetLastMalFunctionDiagnostic(mobileId, "'P'");
        assertEquals(EventCode.MALFUNCTION_LOGGED.getCode(), logged.getEventCode());
        // Logged at the first reading's second; for example, if ms / 1000 is T, the event is at T
        // - 2400.
        assertEquals(ms / 1000 - 2400, logged.getTimestamp());
    }
}
