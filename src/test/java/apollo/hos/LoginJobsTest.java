/*
 * Drives the app's start-up, login and account screens end to end under Robolectric, pressing
 * their real buttons and then checking the local stores (drivers, transfers, saved keys, the
 * MySingleton session) and the stub server's JSON store. The stub server is fetched once for the
 * class through TestServer.ensureStarted and kept for the whole run, so what one test changes
 * there (a password, certified days, sent transfers) stays. Tests therefore either put the server
 * state back or compare counts before and after. Each test restarts the app and grants its
 * permission requests first. Login, configuration and transfer work is polled with waitFor and
 * waitForStart rather than asserted at once.
 */
package apollo.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static apollo.hos.TestApp.allowWhatTheAppAsks;
import static apollo.hos.TestApp.configuredDevice;
import static apollo.hos.TestApp.restartApp;
import static apollo.hos.TestApp.waitFor;
import static apollo.hos.TestApp.waitForStart;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;

import java.io.File;
import java.time.Duration;
import java.util.List;

import bussinessLogic.AssetBL;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.HosClientBL;
import bussinessLogic.ShipmentBL;
import bussinessLogic.TransferBL;
import bussinessLogic.VehicleProfileBL;
import ecm.connection.ConnectionManager;
import modelClasses.Driver;
import modelClasses.ELD;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.dtc.DTC;
import modelClasses.dtc.DTCItem;
import modelClasses.event.Event;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import services.AlarmService;
import services.AmazonS3UploadService;
import services.TransferService;
import stubserver.HosServer;
import utils.Core;
import utils.LocaleManager;
import utils.MyApplication;
import utils.MySingleton;
import utils.StorageSetting;
import utils.Utils;
import webServices.WebServiceControl;

/** Start-up, server config, ELD configure, login, co-driver, logout, password and support jobs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LoginJobsTest {

    private static HosServer server;
    /**
     * Reassigned in every setUp, after the restart, so it refers to the application this test runs
     * against.
     */
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // ensureStarted hands back the running server, so later test classes in the same run reuse
        // it along with every change earlier tests made to its data.
        server = TestServer.ensureStarted();
    }

    @Before
    public void setUp() throws Exception {
        // The restart comes first so the application read next, and the permissions granted on it,
        // belong to the state this test starts from.
        restartApp();
        app = RuntimeEnvironment.getApplication();
        allowWhatTheAppAsks(app);
    }

    // ---- helpers ----

    /** Waits for a showing dialog whose message starts with the given text. */
    private static AlertDialog dialog(String message) throws InterruptedException {
        // A one-element array, because the lambda below may capture only effectively final locals;
        // the predicate writes its match into slot 0.
        AlertDialog[] found = new AlertDialog[1];
        waitFor("dialog " + message, () -> {
            List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
            // Scans newest first and stops at the first match, so when several dialogs carry the
            // same message the most recent showing one is returned.
            for (int i = shown.size() - 1; i >= 0 && found[0] == null; i--) {
                // isShowing skips dismissed dialogs that Robolectric still lists; String.valueOf
                // turns a missing message into the text "null" instead of throwing, and startsWith
                // lets callers pass only the leading part of a longer message.
                if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()
                        && String.valueOf(shadowOf((AlertDialog) shown.get(i)).getMessage()).startsWith(message)) {
                    found[0] = (AlertDialog) shown.get(i);
                }
            }
            return found[0] != null;
        });
        // Set once waitFor has seen the predicate hold.
        return found[0];
    }

    private static void clickOk(String message) throws InterruptedException {
        // Presses the dialog's positive button, found by its message prefix.
        dialog(message).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the click's handler and anything it posts before the caller
        // goes on to assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LoginActivity typeCredentials(String user, String password) {
        // setup() takes the activity through create, start and resume so its views exist; the
        // fields are filled but nothing is submitted.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etUser)).setText(user);
        ((EditText) activity.findViewById(R.id.etPass)).setText(password);
        return activity;
    }

    /** The login screen as a driver meets it: user and password typed, Login pressed, vehicle profile opened. */
    private Intent loginFromScreen(String user, String password) throws InterruptedException {
        // Returns the intent the app started for the vehicle profile screen, which callers use to
        // check its extras.
        typeCredentials(user, password).findViewById(R.id.btnLogin).performClick();
        return waitForStart(app, VehicleProfileActivity.class);
    }

    /**
     * Compares against the ordinal because a Transfer keeps its motive as an int; returns true at
     * the first match, so duplicates make no difference.
     */
    private static boolean queued(int driverId, Core.TransferMotive motive) {
        for (Transfer t : TransferBL.GetTransfersFromTransfer(driverId)) {
            if (t.getMotive() == motive.ordinal()) return true;
        }
        return false;
    }

    /**
     * Counts rows in one table of the server store whose field, read as a string, equals
     * String.valueOf(value), so 102 and "102" both match; a missing table or field counts as 0.
     */
    private static int serverCount(String table, String field, Object value) {
        int n = 0;
        // The store outlives each test, so callers take a count before acting and assert on the
        // difference.
        JsonElement rows = server.store().db().get(table);
        if (rows != null) {
            for (JsonElement e : rows.getAsJsonArray()) {
                JsonElement v = e.getAsJsonObject().get(field);
                if (v != null && v.getAsString().equals(String.valueOf(value))) n++;
            }
        }
        return n;
    }

    /** Tractor T-101 stored as the vehicle profile, as the vehicle screen leaves it. */
    private static VehicleProfile tractorT101() {
        // Only the tractor number and HOS asset id are set; the profile is saved locally and also
        // returned so a caller can put it on MySingleton.
        VehicleProfile vehicle = new VehicleProfile();
        vehicle.setTractorNumber("T-101");
        vehicle.setHosAssetId(501);
        VehicleProfileBL.AddVehicleProfile(vehicle);
        return vehicle;
    }

    /** jdoe (two carriers) logs in from the screen: the carrier list shown. */
    private ListView jdoeCarrierList() throws Exception {
        // This user belongs to two carriers, so instead of leaving the screen the login shows the
        // carrier list.
        LoginActivity activity = typeCredentials("jdoe", "Driver#1");
        activity.findViewById(R.id.btnLogin).performClick();
        // The list is returned only once its container is visible, so its adapter is filled when
        // callers count or click items.
        waitFor("carrier list", () -> activity.findViewById(R.id.llHOSClients).getVisibility() == View.VISIBLE);
        return activity.findViewById(R.id.lvHOSClients);
    }

    // ---- jobs ----

    @Test
    public void appStart_registersReceivers_routesByStoredState_startsAlarmService() throws Exception {
        // Receiver class names go into a set, so the assertion ignores order and any further
        // receivers the app registers.
        java.util.Set<String> receivers = new java.util.HashSet<>();
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            receivers.add(w.getBroadcastReceiver().getClass().getSimpleName());
        }
        assertTrue(receivers.toString(), receivers.containsAll(java.util.Arrays.asList("UtilReceiver", "ShutdownReceiver", "HosLinkUpdateReceiver")));
        // no driver, no ELD: the login screen stays and offers to configure the ELD
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(first.isFinishing());
        assertNotNull(dialog(app.getString(R.string.eld_not_configured)));

        // a logged-in driver: start-up goes on to the next screen, and with a configured ELD the alarm service runs
        configuredDevice();
        // Logging in from the screen stores the driver, which the next start-up checks.
        loginFromScreen("asmith", "Driver#2");
        Intent service;
        boolean alarm = false;
        // Drains Robolectric's queue of started services; the |= keeps the flag true once the
        // alarm service appears among any number of them.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            alarm |= service.getComponent().getClassName().equals(AlarmService.class.getName());
        }
        assertTrue(alarm);
        // With a driver stored, a new login screen finishes at once and hands over to the vehicle
        // profile screen.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertNotNull(waitForStart(app, VehicleProfileActivity.class));
        // with the vehicle chosen and the app restarted, start-up opens the main screen
        tractorT101();
        restartApp();
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertNotNull(waitForStart(app, PrincipalActivity.class));
    }

    @Test
    public void permissionsMissing_areAskedFor() {
        // Fine location is denied so the screen has a permission to ask for.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The background-location key is preset before the screen is built; the assertion below
        // then requires fine location, denied above, to be the first permission the screen
        // requests.
        Utils.SaveKey("android.permission.ACCESS_BACKGROUND_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void firstStart_fetchesServerConfig_thenConfiguresEldWithItsEvents() throws Exception {
        // Kept so the end of the test can check the screen is still open after configuring.
        LoginActivity activity = typeCredentials("asmith", "Driver#2");
        // With no ELD stored, the first dialog offers configuration; accepting it leads to the
        // server address being fetched first.
        clickOk(app.getString(R.string.eld_not_configured));
        // URL_HOS unset: GetELDServerConfiguration2 first, its address saved, then the configure dialog again
        AlertDialog again = dialog(app.getString(R.string.eld_not_configured));
        // The saved address is recognised by a fragment of the stub's configured host.
        assertTrue(Utils.GetValue("URL_HOS").contains("mobile-api-gw-env2"));

        // the server holds events this ELD recorded before (an unidentified-driving record, as a former install sent it)
        String mobileId = MySingleton.getInstance().getMobileId();
        Transfer t = new Transfer();
        t.setMobileId(mobileId);
        t.setMotive(Core.TransferMotive.ADD_EVENT.ordinal());
        t.setData("{\"mobileId\":\"" + mobileId + "\",\"hosDriverId\":0,\"eventSequenceId\":7,\"timestamp\":1700000000,"
                + "\"eventType\":1,\"eventCode\":4,\"eventStatus\":1,\"newDriverStatus\":\"ON\"}");
        // The test takes code 1 as the server having accepted the transfer.
        assertEquals(1, WebServiceControl.ExecuteJSON(t).getCode());

        // Accepting the second dialog runs the configuration, which downloads the events stored
        // for this device.
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("ELD configured", EldBL::isELDConfigured);
        // The ELD's last sequence id comes from the seeded event's eventSequenceId of 7.
        assertEquals(7, EldBL.GetELD().getLastSequenceId());
        // An end bound of 1800000000 covers the seeded timestamp 1700000000; exactly one event
        // means nothing else was stored locally.
        List<Event> events = EventBL.GetEventsAllByTimestamps(0, 0, 1800000000L);
        assertEquals(1, events.size());
        assertEquals(1700000000L, events.get(0).getTimestamp());
        assertNotNull(dialog(app.getString(R.string.eld_configured)));
        // Configuring the ELD leaves the login screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void login_oneCarrier_storesDriverData_andOpensVehicleProfile() throws Exception {
        configuredDevice();
        // With the address removed, the login must fetch it again before going on, which the check
        // two lines down confirms.
        Utils.RemoveValue("URL_HOS");   // fetched again before the login goes on
        Intent next = loginFromScreen("asmith", "Driver#2");
        // The vehicle screen is opened with origin set to "login".
        assertEquals("login", next.getStringExtra("origin"));
        assertFalse(Utils.GetValue("URL_HOS").isEmpty());

        // The fixture user logs in as HOS driver 102, stored active and made the session's active
        // driver.
        Driver driver = DriverBL.GetDriver(102);
        assertNotNull(driver);
        assertEquals(1, driver.getActive());
        assertEquals(102, MySingleton.getInstance().getActiveDriver().getHosDriverId());
        assertEquals("Lone Star Freight", HosClientBL.GetHosClientById(1).getCarrierName());
        // Two assets come down for home base 11 of the driver's carrier.
        assertEquals(2, AssetBL.GetAssetsByHosHomeBaseId(11).size());
        assertNotNull(DriverAcumBL.GetDriverAcum(102));
        assertEquals("support@fleet.example", Utils.GetValue("defaultResellerEmailAddress"));
        // Each of these four motives must be queued for driver 102 after the login.
        for (Core.TransferMotive m : new Core.TransferMotive[]{Core.TransferMotive.ADD_EVENT, Core.TransferMotive.DELETE_VIOLATIONS,
                Core.TransferMotive.DOWNLOAD_DRIVER_DOCUMENTS, Core.TransferMotive.DOWNLOAD_DRIVER_FUEL_RECEIPT}) {
            assertTrue(m.name(), queued(102, m));
        }
        assertTrue(MySingleton.getInstance().isLoggedIn());
    }

    /** The login starts the DTC reports: the tick runs the first schedule and the device's codes reach the server. */
    @Test
    public void login_startsTheDtcReports_theirScheduleSendsTheDevicesCodesToTheServer() throws Exception {
        configuredDevice();
        // The DTC reports need a logged-in driver and a stored vehicle, set up here before any
        // codes arrive.
        loginFromScreen("asmith", "Driver#2");
        tractorT101();
        // the codes the device answered with, as its processor hands them over
        ConnectionManager.getInstance().updateDTCCodes(new DTC(Core.ECMBusType.J1939.ordinal(), true,
                java.util.Collections.singletonList(new DTCItem("110", 3, 1, System.currentTimeMillis()))));
        // Baseline count, since earlier tests may have left DTC reports on the server.
        int sent = serverCount("transfers", "motive", "DTC_REPORT");
        // One start command runs one alarm tick; the controller is destroyed in finally so the
        // service does not outlive the test.
        org.robolectric.android.controller.ServiceController<AlarmService> tick = Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
        try {
            waitFor("DTC report queued", () -> queued(102, Core.TransferMotive.DTC_REPORT));
            // One synchronous pass of the transfer service sends the queued report.
            TransferService.sendData();   // the transfer service's pass
            // Exactly one more report on the server means the tick queued a single report.
            assertEquals(sent + 1, serverCount("transfers", "motive", "DTC_REPORT"));
        } finally {
            tick.destroy();
        }
        // The loop keeps the last matching row, so an older report from an earlier test is passed
        // over in favour of the one just sent.
        String report = "";
        for (JsonElement e : server.store().db().getAsJsonArray("transfers")) {
            if ("DTC_REPORT".equals(e.getAsJsonObject().get("motive").getAsString())) report = e.getAsJsonObject().get("data").getAsString();
        }
        assertTrue(report, report.contains("\"dtcCodeId\":\"110\"") && report.contains("\"hosDriverId\":102"));
    }

    @Test
    public void login_severalCarriers_showsList_andContinuesWithTheChosenOne() throws Exception {
        configuredDevice();
        ListView list = jdoeCarrierList();
        // The two-carrier user gets exactly two entries.
        assertEquals(2, list.getAdapter().getCount());
        // Clicking position 1 picks the second carrier; its name is formatted into the
        // confirmation message that clickOk waits for.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        clickOk(app.getString(R.string.carrier_selected_confirmation_message, "Red River Haulers"));
        waitForStart(app, VehicleProfileActivity.class);
        // Driver 101's client id becomes 2, the chosen carrier, and its one shipment comes down
        // with the login.
        assertEquals(2, DriverBL.GetDriver(101).getHosClientId());
        assertEquals(1, ShipmentBL.GetShipmentsByDriver(101).size());
    }

    @Test
    public void login_errors_showTheirMessages() throws Exception {
        configuredDevice();
        // Three failures are tried in turn on one screen: a wrong password, an empty field and no
        // network.
        LoginActivity activity = typeCredentials("asmith", "wrong");
        TextView error = activity.findViewById(R.id.tvLoginError);
        activity.findViewById(R.id.btnLogin).performClick();
        // The server's own rejection text is shown, and no driver is stored.
        waitFor("server message", () -> "Invalid user name or password.".equals(error.getText().toString()));
        assertNull(DriverBL.GetDriver(102));

        ((EditText) activity.findViewById(R.id.etPass)).setText("");
        activity.findViewById(R.id.btnLogin).performClick();
        // The empty field is caught on the screen itself, so it is asserted at once without
        // waiting.
        assertEquals(app.getString(R.string.fill_all_fields), error.getText().toString());

        ((EditText) activity.findViewById(R.id.etPass)).setText("Driver#2");
        // A null active network makes the screen report no connection instead of calling the
        // server.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btnLogin).performClick();
        assertEquals(app.getString(R.string.app_no_internet_connection), error.getText().toString());
    }

    @Test
    public void loginByIntent_switchesLanguage_restartsOnce_andLogsIn() throws Exception {
        configuredDevice();
        // A login intent carrying user, password and a language the app offers.
        Intent intent = new Intent(app, LoginActivity.class).setAction("ACTION_LOGIN_DRIVER")
                .putExtra("user", "asmith").putExtra("password", "Driver#2").putExtra("language", "es");
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // The first instance finishes so the app can restart in the new language.
        assertTrue(first.isFinishing());
        Intent restart = waitForStart(app, LoginActivity.class);
        assertEquals("es", LocaleManager.getLanguage());
        // About two seconds of looper time plus real sleeps give the finishing instance time to
        // act; the assertion after requires it not to have logged in.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertNull("the finishing screen logged in too", DriverBL.GetDriver(102));
        // Only the restarted screen, built from the relaunch intent, carries out the login.
        Robolectric.buildActivity(LoginActivity.class, restart).setup();
        waitForStart(app, VehicleProfileActivity.class);
        assertEquals(102, MySingleton.getInstance().getActiveDriver().getHosDriverId());
    }

    @Test
    public void loginByIntent_languageNotOffered_logsInWithoutRestart() throws Exception {
        configuredDevice();
        Intent intent = new Intent(app, LoginActivity.class).setAction("ACTION_LOGIN_DRIVER")
                .putExtra("user", "asmith").putExtra("password", "Driver#2").putExtra("language", "de");
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertFalse("restarted for a language it does not offer", first.isFinishing());
        waitForStart(app, VehicleProfileActivity.class);
        assertEquals(102, MySingleton.getInstance().getActiveDriver().getHosDriverId());
        assertEquals("en", LocaleManager.getLanguage());
    }

    @Test
    public void languageSwitch_changesLocale_andRestartsInSpanish() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Spinner spinner = activity.findViewById(R.id.lenguages_spinner);
        // The spinner index is looked up from the option list, so reordering the options does not
        // break the test.
        int es = LocaleManager.getLenOption().indexOf("es");
        spinner.setSelection(es);
        // Idling delivers the spinner's selection callback, which saves the language and finishes
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("es", LocaleManager.getLanguage());
        assertTrue(activity.isFinishing());
        LoginActivity restarted = Robolectric.buildActivity(LoginActivity.class, waitForStart(app, LoginActivity.class)).setup().get();
        // Both the relaunched screen and the application context must read Spanish strings,
        // showing the locale reached the resources.
        assertEquals("Iniciar sesión", ((TextView) restarted.findViewById(R.id.btnLogin)).getText().toString());
        assertEquals("Descanso de 30 minutos obligatorio", MyApplication.GetAppContext().getString(R.string.break_minutes));
    }

    @Test
    public void changePassword_reachesServer_andClosesOnSuccess() throws Exception {
        configuredDevice();
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        TextView error = activity.findViewById(R.id.tvLoginError);
        ((EditText) activity.findViewById(R.id.etUser)).setText("asmith");
        ((EditText) activity.findViewById(R.id.etDriverLicence)).setText("OK7730192");
        ((EditText) activity.findViewById(R.id.etPass)).setText("New#Pass1");
        ((EditText) activity.findViewById(R.id.etPassConfirmation)).setText("Other");
        activity.findViewById(R.id.btnChangePassword).performClick();
        assertEquals(app.getString(R.string.text_dont_match), error.getText().toString());
        ((EditText) activity.findViewById(R.id.etPassConfirmation)).setText("");
        activity.findViewById(R.id.btnChangePassword).performClick();
        assertEquals(app.getString(R.string.fill_all_fields), error.getText().toString());

        ((EditText) activity.findViewById(R.id.etPassConfirmation)).setText("New#Pass1");
        activity.findViewById(R.id.btnChangePassword).performClick();
        // On success a dialog confirms the change, and accepting it closes the screen.
        clickOk(app.getString(R.string.text_change_successfully));
        assertTrue(activity.isFinishing());
        try {
            // Logging in with the new password proves the server stored it.
            loginFromScreen("asmith", "New#Pass1");
        } finally {   // the server lives for the whole run: put the seed password back
            java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
            WebServiceControl.ChangePassword(new modelClasses.requests.ChangePasswordRequest(6, "asmith", "Driver#2", "OK7730192", "en"),
                    new interfaces.IDelegateChangePassword() {
                        public void onChangePasswordSuccess(modelClasses.responses.ChangePasswordResponse r) { done.countDown(); }
                        public void onChangePasswordFailure(Throwable t) { done.countDown(); }
                    });
            // The latch is released on success or failure, and the wait is capped at 10 seconds;
            // the outcome is not checked.
            done.await(10, java.util.concurrent.TimeUnit.SECONDS);
        }
    }

    @Test
    public void support_logsInSupportUser_thenTroubleshootUploadsLogs_andThrottles() throws Exception {
        configuredDevice();
        // The support button starts the support login screen; Robolectric only records the start,
        // so the test builds that screen itself.
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.btnSupport).performClick();
        waitForStart(app, LoginSupportActivity.class);
        LoginSupportActivity support = Robolectric.buildActivity(LoginSupportActivity.class).setup().get();
        ((EditText) support.findViewById(R.id.etSupportUser)).setText("helpdesk");
        ((EditText) support.findViewById(R.id.etSupportPassword)).setText("Support#1");
        support.findViewById(R.id.btnSupportLogin).performClick();
        // A valid support login reveals the support screens, whose troubleshoot button opens the
        // next activity.
        waitFor("support screens", () -> support.findViewById(R.id.llSupportScreens).getVisibility() == View.VISIBLE);
        support.findViewById(R.id.btnSupportTroubleshoot).performClick();
        waitForStart(app, TroubleshootActivity.class);

        // The upload service is created by hand, as the system would start it.
        Robolectric.buildService(AmazonS3UploadService.class).create().startCommand(0, 1);
        TroubleshootActivity activity = Robolectric.buildActivity(TroubleshootActivity.class).setup().get();
        activity.findViewById(R.id.uploadLogsToS3).performClick();
        clickOk(app.getString(R.string.s3_upload_initiated));
        // Local log folder that the upload is expected to empty.
        File folder = new File(Core.getStoragePathHosFolder() + "/logs/0");
        // The server records an audit log under this device's mobile id.
        waitFor("audit log", () -> serverCount("auditLogs", "imeiCode", MySingleton.getInstance().getMobileId()) > 0);
        waitFor("local file deleted", () -> folder.listFiles().length == 0);

        // A second upload right after the first is refused with the not-initiated message.
        activity.findViewById(R.id.uploadLogsToS3).performClick();
        assertNotNull(dialog(app.getString(R.string.s3_upload_not_initiated)));
    }

    @Test
    public void troubleshoot_refusesWhileTheServerStopIsAhead() throws Exception {
        // A stop time one hour ahead (3,600,000 ms) makes the screen refuse the upload.
        Utils.SaveKey("stopUploadLogsUntil", String.valueOf(System.currentTimeMillis() + 3_600_000L));
        TroubleshootActivity activity = Robolectric.buildActivity(TroubleshootActivity.class).setup().get();
        activity.findViewById(R.id.uploadLogsToS3).performClick();
        assertNotNull(dialog(app.getString(R.string.s3_upload_not_initiated)));
        assertEquals("", Utils.GetValue("LAST_S3_SAVED"));
    }

    @Test
    public void storageSettings_saveTheKeysStorageSettingReads() {
        StorageSettingActivity activity = Robolectric.buildActivity(StorageSettingActivity.class).setup().get();
        NumberPicker storage = activity.findViewById(R.id.storageSelectNumberPicker);
        NumberPicker timer = activity.findViewById(R.id.storageSelectNumberPickerForTime);
        // setValue does not fire the change listener, so each picker's listener is called by hand
        // with old value 0 and the new one.
        storage.setValue(5);
        shadowOf(storage).getOnValueChangeListener().onValueChange(storage, 0, 5);
        timer.setValue(2);
        shadowOf(timer).getOnValueChangeListener().onValueChange(timer, 0, 2);
        ((Spinner) activity.findViewById(R.id.storageSpinnerTime)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.buttonAccept).performClick();
        // A picker value of 5 is stored as 5 × 1024 = 5120.
        assertEquals(5 * 1024L, StorageSetting.INSTANCE.getStorageValue());
        assertEquals(2 * 3600L, StorageSetting.INSTANCE.getStorageMalFunctionCheckTime());

        // Reset followed by accept writes "0" to both keys.
        activity.findViewById(R.id.buttonReset).performClick();
        activity.findViewById(R.id.buttonAccept).performClick();
        assertEquals("0", Utils.GetValue("storageSelectionInGB"));
        assertEquals("0", Utils.GetValue("storageCheckTimer"));
    }

    @Test
    public void coDriverLogin_storesSecondDriver_andLogsItIn() throws Exception {
        configuredDevice();
        // The first driver logs in normally before the co-driver screen is opened.
        loginFromScreen("asmith", "Driver#2");
        CoDriverActivity activity = Robolectric.buildActivity(CoDriverActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etCoDriverUser)).setText("jdoe");
        ((EditText) activity.findViewById(R.id.etCoDriverPassword)).setText("wrong");
        activity.findViewById(R.id.btnCoDriverLogin).performClick();
        TextView error = activity.findViewById(R.id.tvCoDriverError);
        // A wrong co-driver password shows the server's message and adds no driver.
        waitFor("co-driver error", () -> "Invalid user name or password.".equals(error.getText().toString()));
        assertEquals(1, DriverBL.GetDrivers().size());

        ((EditText) activity.findViewById(R.id.etCoDriverPassword)).setText("Driver#1");
        activity.findViewById(R.id.btnCoDriverLogin).performClick();
        // A valid co-driver login stores the second driver and closes the screen.
        waitFor("co-driver stored", activity::isFinishing);
        assertEquals(2, DriverBL.GetDrivers().size());
        // The driver who just logged in becomes the active one and the first driver becomes the
        // co-driver.
        assertEquals(101, MySingleton.getInstance().getActiveDriver().getHosDriverId());
        assertEquals(102, MySingleton.getInstance().getCoDriver().getHosDriverId());
        // The new active driver's login queues an event for sending.
        assertTrue(queued(101, Core.TransferMotive.ADD_EVENT));
    }

    @Test
    public void logout_certifiesDays_waitsForTransfers_thenLogsOutOnServerAndBackToLogin() throws Exception {
        configuredDevice();
        loginFromScreen("asmith", "Driver#2");
        // The stored vehicle is also set on the session, which logout reads.
        MySingleton.getInstance().setVehicleProfile(tractorT101());

        // Baseline, since the server keeps earlier tests' logout transfers.
        int logouts = serverCount("transfers", "motive", "LOGOUT");
        Intent logout = new Intent(app, CertifyRecordListActivity.class).putExtra("origin", "logout");
        CertifyRecordListActivity certify = Robolectric.buildActivity(CertifyRecordListActivity.class, logout).setup().get();
        // The fab and then verify lead to the certification dialog; accepting it certifies the
        // listed days and starts the logout.
        certify.findViewById(R.id.fab).performClick();
        certify.findViewById(R.id.btnVerify).performClick();
        clickOk(app.getString(R.string.hereby_certify));
        // transfers are pending: the app starts the transfer service (played here as the system does) and polls
        Robolectric.buildService(services.TransferService.class).create().startCommand(0, 1);
        waitForStart(app, LoginActivity.class);
        // After logout no driver, and no transfer for driver 102, is left locally, and exactly one
        // logout reached the server.
        assertTrue(DriverBL.GetDrivers().isEmpty());
        assertTrue(TransferBL.GetTransfersFromTransfer(102).isEmpty());
        assertEquals(logouts + 1, serverCount("transfers", "motive", "LOGOUT"));
        assertTrue(certify.isFinishing());
    }

    @Test
    public void logout_withNothingToCertify_startsFromTheMainScreen() throws Exception {
        configuredDevice();
        // jdoe, so that the days certified here (kept by the server) leave asmith's logout test its days
        ListView carriers = jdoeCarrierList();
        // Position 0 is the first carrier, confirmed by name through the dialog.
        carriers.performItemClick(carriers.getAdapter().getView(0, null, carriers), 0, 0);
        clickOk(app.getString(R.string.carrier_selected_confirmation_message, "Lone Star Freight"));
        waitForStart(app, VehicleProfileActivity.class);
        MySingleton.getInstance().setVehicleProfile(tractorT101());
        // the carrier edit queued for jdoe comes down (the transfer service's passes) and, as pending edits hold a logout, is accepted
        TransferService.sendData();
        TransferService.downloadData();
        CarrierEditListActivity edits = Robolectric.buildActivity(CarrierEditListActivity.class).setup().get();
        ListView proposed = edits.findViewById(R.id.lvCarrierdLogs);
        // populateItems lays out the list's rows so getChildAt can return the first one.
        shadowOf(proposed).populateItems();
        // Checking the first edit and accepting clears the pending edits that would otherwise hold
        // the logout.
        proposed.getChildAt(0).findViewById(R.id.cbCarrierEdit).performClick();
        edits.findViewById(R.id.btnAccept).performClick();
        clickOk(app.getString(R.string.selected_logs_accepted));
        waitFor("carrier edit accepted", edits::isFinishing);
        // The remaining days are certified before logging out, so the main screen's logout finds
        // nothing to certify.
        CertifyRecordListActivity certify = Robolectric.buildActivity(CertifyRecordListActivity.class).setup().get();
        certify.findViewById(R.id.fab).performClick();
        certify.findViewById(R.id.btnVerify).performClick();
        clickOk(app.getString(R.string.hereby_certify));
        // Taken after certifying, so only the logout below adds to it.
        int logouts = serverCount("transfers", "motive", "LOGOUT");

        PrincipalActivity main = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        // Logout from the main screen, with nothing left to certify, goes straight to sending the
        // logout.
        main.findViewById(R.id.btnPrincipalLogout).performClick();
        // the transfer service as the system runs it, stopped at the end (its running flag is static)
        org.robolectric.android.controller.ServiceController<services.TransferService> transfers =
                Robolectric.buildService(services.TransferService.class).create().startCommand(0, 1);
        try {
            waitForStart(app, LoginActivity.class);
        } finally {
            transfers.destroy();
        }
        assertTrue(DriverBL.GetDrivers().isEmpty());
        // Exactly one new logout transfer on the server, no drivers left, and the main screen
        // finished.
        assertEquals(logouts + 1, serverCount("transfers", "motive", "LOGOUT"));
        assertTrue(main.isFinishing());
    }
}
