/*
 * Drives the shipment features end to end under Robolectric against the stub HOS server. Each test
 * seeds the local database through the BL classes and then works a real activity, alarm or
 * service. It then checks the local rows, the transfer queue and the rows the server received.
 * login rebuilds the singleton state before every test and seeds a logged-in driver, client,
 * tractor asset and vehicle profile; restore puts back the static zone and clears the cached GPS
 * and VIN state afterwards. Because network answers arrive on other threads, the helpers poll the
 * main looper with waitFor.
 */
package helios.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import apollo.hos.DiagnosticDashboardActivity;
import apollo.hos.R;
import apollo.hos.ShipmentListActivity;
import apollo.hos.TestServer;
import bussinessLogic.AssetBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.HosClientBL;
import bussinessLogic.ShipmentBL;
import bussinessLogic.TransferBL;
import bussinessLogic.VehicleProfileBL;
import dataAccess.MySQLClass;
import ecm.data.ECMDataManager;
import ecm.data.ECMStringValue;
import helios.hos.ui.activity.VsShipmentsActivity;
import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.Shipment;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import scheduler.ShipmentScheduler;
import services.AlarmService;
import services.BluetoothService;
import services.GPSService;
import stubserver.HosServer;
import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/** Shipments: the two shipment screens, tracking over the REST service and VIN verification. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ShipmentJobsTest {

    /**
     * Driver id used for every seeded row; queuedShipments and serverRows filter by it.
     */
    private static final int ID = 101;
    /**
     * The driver's zone. The device runs on UTC, so a time shown or stored in this zone proves the
     * app converts through the driver's setting and not the device default.
     */
    private static final ZoneId CHICAGO = ZoneId.of("America/Chicago");
    /**
     * Static because startServer sets it once per class and the static serverRows helper reads it.
     */
    private static HosServer server;
    /**
     * Captured when JUnit constructs the test instance, which happens before login switches the
     * default to UTC, so restore can put back the real device zone.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();
    private Application app;
    private Driver driver;

    @BeforeClass
    public static void startServer() throws Exception {
        // Server rows can exist before a test starts, which is why the tests below take a baseline
        // count before counting new rows.
        server = TestServer.ensureStarted();
    }

    /** A fresh process with jdoe logged in (Chicago time), the device itself on UTC. */
    @Before
    public void login() throws Exception {
        // Clears MySingleton's static instance by reflection, so getInstance builds a fresh one
        // and no driver, client or flag carries over from the previous test.
        for (Class<?> c : new Class<?>[]{MySingleton.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // With the device on UTC, only the driver's Chicago zone can make displayed times differ
        // from UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        app = RuntimeEnvironment.getApplication();
        // Lets ShipmentScheduler set exact alarms; the tracking tests read them back through
        // ShadowAlarmManager.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A current GPS fix; the tracking test expects its latitude, 32.78, in the posted status.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.78);
        fix.setLongitude(-96.8);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Utils.GetMobileId();
        driver = new Driver();
        driver.setHosDriverId(ID);
        driver.setHosClientId(1);
        driver.setHosUserName("jdoe");
        driver.setFirstName("John");
        driver.setLastName("Doe");
        driver.setRuleSet(1);
        driver.setTimeZone(CHICAGO.getId());
        driver.setJurisdictionCode(Core.JurisdictionCoordinates.USA.getCode());
        driver.setReasonExemption("");
        driver.setActive(1);
        driver.setLogged(1);
        DriverBL.AddDriver(driver);
        HosClient client = new HosClient();
        client.setHosClientId(1);
        client.setCarrierName("Lone Star Freight");
        HosClientBL.ManageHosClient(client);
        // The session that the screens and services read: active driver, client and logged-in
        // flag.
        MySingleton.getInstance().setActiveDriver(driver);
        MySingleton.getInstance().setHosAppClient(client);
        MySingleton.getInstance().setLoggedIn(true);
        // Tractor asset 501 carries the VIN that the VIN test treats as the expected one; the
        // tracking status expects assetId "501" from it.
        Asset tractor = new Asset();
        tractor.setAssetId(501);
        tractor.setHosClientId(1);
        tractor.setNumber("T-101");
        tractor.setVin("1HGCM82633A004352");
        AssetBL.AddAsset(tractor);
        // Ties the tractor's number and VIN to asset 501. The VIN test checks that a differing ECM
        // VIN is written into both this profile and the asset.
        VehicleProfile vp = new VehicleProfile();
        vp.setTractorNumber("T-101");
        vp.setTractorVin("1HGCM82633A004352");
        vp.setHosAssetId(501);
        VehicleProfileBL.AddVehicleProfile(vp);
    }

    /** The device zone back, and no GPS fix or ECM VIN left for the next test. */
    @After
    public void restore() throws Exception {
        // @After runs even when the test failed, so the UTC default never carries over to later
        // test classes.
        TimeZone.setDefault(deviceZone);
        // Each pair is a class and a static field name, the cached GPS location and the ECM VIN,
        // set back to null by reflection.
        for (Object[] f : new Object[][]{{GPSService.class, "lastLocation"}, {BluetoothService.class, "lastVIN"}}) {
            java.lang.reflect.Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    // ---- helpers ----

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds. Each round advances the main looper clock by 100 ms, 30 s of looper
        // time in all, then sleeps 20 ms of real time so network threads can finish.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    private static List<Transfer> queuedShipments() {
        // Keeps only queued transfers whose motive is SHIPMENT, so other transfers queued by the
        // same flows are not counted.
        return TransferBL.GetTransfersFromTransfer(ID).stream()
                .filter(t -> t.getMotive() == Core.TransferMotive.SHIPMENT.ordinal()).collect(Collectors.toList());
    }

    /**
     * Stores a shipment that ends 7200 s (two hours) after its start. Timestamp and lastModified
     * start equal to originalTimeStamp, and the tests later look the shipment up by ID and that
     * value.
     */
    private static Shipment shipment(String number, long originalTimeStamp, long start, String status) {
        Shipment s = new Shipment();
        s.setHosDriverId(ID);
        s.setHosClientId(1);
        s.setTimestamp(originalTimeStamp);
        s.setOriginalTimeStamp(originalTimeStamp);
        s.setLastModified(originalTimeStamp);
        s.setStartTimeStamp(start);
        s.setEndTimeStamp(start + 7200);
        s.setShipperName("Acme Foods");
        s.setShipmentNumber(number);
        s.setCommodity("Dry goods");
        s.setType(Core.HeaderType.SHIPMENT.ordinal());
        s.setShipmentDeliveryStatus(status);
        ShipmentBL.AddShipment(s);
        return s;
    }

    /** The server's rows of a table that the given driver sent. */
    private static List<JsonObject> serverRows(String table) {
        // db() holds each table as a JSON array; when a table is absent, the result is an empty
        // list.
        JsonElement rows = server.store().db().get(table);
        List<JsonObject> out = new java.util.ArrayList<>();
        if (rows != null) for (JsonElement e : rows.getAsJsonArray()) {
            // Keeps only the rows whose receivedFromDriver equals ID.
            if (e.getAsJsonObject().get("receivedFromDriver").getAsInt() == ID) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static void fetchDeviceToken() throws InterruptedException {
        // Clearing the token first means the wait below passes only once a token has been fetched
        // and saved again.
        Utils.SaveKey("X-Device-Token", "");
        Utils.getDeviceAuthenticationToken();
        waitFor("device token", () -> !Utils.GetValue("X-Device-Token").isEmpty());
    }

    private static void pick(String text, TextInputLayout field, LocalDate date, int hour, int minute) {
        // Clicking the field opens a DatePickerDialog, and confirming it opens a TimePickerDialog;
        // each is taken as the latest dialog shown.
        field.getEditText().performClick();
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, hence getMonthValue() - 1; for example, March gives 2.
        dp.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date confirmation run and show the time dialog before that dialog is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
        tp.updateTime(hour, minute);
        tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the end of the field text is compared, for example "08:15 AM", so the format of the
        // date part does not matter.
        assertTrue(text, field.getEditText().getText().toString().endsWith(text));
    }

    // ---- jobs ----

    @Test
    public void vsShipments_newShipmentUnderMexicoRules_needsItsFields_thenIsStoredListedAndQueued() throws Exception {
        // Rule set 8 is the set the test name calls Mexico rules; the steps below show that the
        // description is required under it.
        driver.setRuleSet(8);
        VsShipmentsActivity activity = Robolectric.buildActivity(VsShipmentsActivity.class).setup().get();
        activity.findViewById(R.id.mbNewShipment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextInputLayout start = dialog.findViewById(R.id.tilStartDate), end = dialog.findViewById(R.id.tilEndDate);
        TextInputLayout number = dialog.findViewById(R.id.tilDocNumber), comments = dialog.findViewById(R.id.tilComments);
        View save = dialog.findViewById(R.id.mbSave);
        // the fields show the time picked in the driver's zone (the device is on UTC)
        LocalDate tomorrow = ZonedDateTime.now(CHICAGO).toLocalDate().plusDays(1);
        pick("08:15 AM", start, tomorrow, 8, 15);
        pick("10:30 PM", end, tomorrow, 22, 30);
        // Saving with only the times set: the shipment-number error is the first one reported.
        save.performClick();
        assertEquals(activity.getString(R.string.please_provide_shipment_number), number.getError().toString());
        ((TextInputLayout) dialog.findViewById(R.id.tilShipper)).getEditText().setText("Acme Foods");
        number.getEditText().setText("SHP-9001");
        ((TextInputLayout) dialog.findViewById(R.id.tilCommodity)).getEditText().setText("Dry goods");
        // Number, shipper and commodity are now filled, so the empty comments field is the next
        // error, and still nothing is stored.
        save.performClick();
        assertEquals(activity.getString(R.string.error_description_empty), comments.getError().toString());
        assertTrue(ShipmentBL.GetShipments(ID, "DESC").isEmpty());

        comments.getEditText().setText("Pallets, keep dry");
        // With every field set, save closes the dialog, stores one shipment with the default
        // status Loading, lists it and queues an INSERT transfer.
        save.performClick();
        assertFalse(dialog.isShowing());
        List<Shipment> stored = ShipmentBL.GetShipments(ID, "DESC");
        assertEquals(1, stored.size());
        Shipment s = stored.get(0);
        assertEquals("SHP-9001", s.getShipmentNumber());
        assertEquals("Pallets, keep dry", s.getDescription());
        assertEquals("Loading", s.getShipmentDeliveryStatus());
        // the minute picked (the seconds are those of the moment the dialog opened)
        assertEquals(tomorrow.atTime(8, 15).atZone(CHICAGO).toEpochSecond(), s.getStartTimeStamp() / 60 * 60);
        // Integer division drops the seconds before comparing with the Chicago epoch second; for
        // example, 22:30:41 becomes 22:30:00.
        assertEquals(tomorrow.atTime(22, 30).atZone(CHICAGO).toEpochSecond(), s.getEndTimeStamp() / 60 * 60);
        // The list refreshes after the save.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rvShipments)).getAdapter().getItemCount());
        List<Transfer> queued = queuedShipments();
        assertEquals(1, queued.size());
        // The queued transfer's data is the shipment as JSON, including its action.
        JsonObject sent = JsonParser.parseString(queued.get(0).getData()).getAsJsonObject();
        assertEquals("SHP-9001", sent.get("shipmentNumber").getAsString());
        assertEquals(Core.ShipmentAction.INSERT.ordinal(), sent.get("action").getAsInt());
    }

    @Test
    public void shipmentList_showsRowsInTheDriversZone_andMarkDeliveredStoresAndQueues() {
        // Start 1700000000 must show in the row in the driver's Chicago local time with the CST
        // tag, not in the device's UTC.
        shipment("SHP-4471", 1700000000L, 1700000000L, "Loading");
        ShipmentListActivity activity = Robolectric.buildActivity(ShipmentListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lvShipments);
        // ListView rows exist only once populateItems lays out the adapter; row 0 is the single
        // shipment.
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertEquals("2023-11-14 04:13:20 PM (CST)", ((TextView) row.findViewById(R.id.tvStartTime)).getText().toString());
        assertEquals("Loading", ((TextView) row.findViewById(R.id.delivery_status)).getText().toString());

        // Marking it delivered updates the row in place, stores the shipment with action UPDATE
        // and queues its JSON.
        row.findViewById(R.id.mark_as_delivered_button).performClick();
        assertEquals("Delivered", ((TextView) row.findViewById(R.id.delivery_status)).getText().toString());
        Shipment stored = ShipmentBL.GetShipmentById(ID, 1700000000L);
        assertEquals("Delivered", stored.getShipmentDeliveryStatus());
        assertEquals(Core.ShipmentAction.UPDATE.ordinal(), stored.getAction());
        JsonObject sent = JsonParser.parseString(queuedShipments().get(0).getData()).getAsJsonObject();
        assertEquals("Delivered", sent.get("shipmentDeliveryStatus").getAsString());
    }

    /**
     * The carrier's shipment SHP-4471 (seed: picked up at 1700007200) is stored from an older copy whose alarm is set
     * for a pickup an hour ahead. AlarmService's tick fetches the device token, then the driver's shipments from the REST
     * service replace that alarm by one alarm now, which marks the shipment "Position" and queues it; the tracking flag
     * starts the status posting every 15 minutes, which ends with the service. The flag and the shipments are asked at
     * once: the first tracking step runs as the flag comes, and posts at once as it finds the server copy (picked up)
     * stored.
     */
    @Test
    public void shipmentTracking_driversShipmentsRescheduleTheAlarm_whichSetsPosition_andTheStatusIsPostedEvery15Minutes() throws Exception {
        // Epoch seconds. The local copy starts in 30 minutes and, below, its pickup is set an hour
        // ahead.
        long now = System.currentTimeMillis() / 1000;
        Shipment local = shipment("SHP-4471", 1700003600L, now + 1800, "Loading");
        // This lastModified is older than the server copy's, so the fetched shipment replaces the
        // local one; the wait below detects that by lastModified becoming 1700003600.
        local.setLastModified(1700000000L);
        local.getPickup().setTimestamp(now + 3600);
        ShipmentBL.UpdateShipment(local);
        ShipmentScheduler.scheduleShipment(app, local);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // fired before the shipment's start, the alarm changes nothing
        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Loading", ShipmentBL.GetShipmentById(ID, 1700003600L).getShipmentDeliveryStatus());
        assertTrue(queuedShipments().isEmpty());

        // Baseline plus one is the row count expected after the first tracking step, since earlier
        // tests may have left rows behind.
        int posted = serverRows("shipmentStatus").size() + 1;
        ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
        try {
            // the tick asks; both answers come on the network threads while the main looper stands still, so the
            // first tracking step, posted to it with the flag, finds the server copy (picked up) and posts
            shadowOf(Looper.getMainLooper()).idle();
            // Waits in real time, without idling the looper, up to 500 × 20 ms = 10 s, for both
            // network answers: the stored shipment replaced and the tracking response saved.
            for (int i = 0; i < 500 && (ShipmentBL.GetShipmentById(ID, 1700003600L).getLastModified() != 1700003600L
                    || Utils.GetValue("shipmentTrackingResponse").isEmpty()); i++) Thread.sleep(20);
            waitFor("first tracking step", () -> serverRows("shipmentStatus").size() == posted);
            // The rescheduled alarm must be the only one, and it must fire within a minute of now
            // rather than at the pickup an hour ahead.
            waitFor("alarm rescheduled", () -> alarms.getScheduledAlarms().size() == 1
                    && alarms.peekNextScheduledAlarm().triggerAtTime < (now + 60) * 1000);
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            waitFor("shipment in position", () -> "Position".equals(ShipmentBL.GetShipmentById(ID, 1700003600L).getShipmentDeliveryStatus()));
            assertEquals(Core.ShipmentAction.UPDATE.ordinal(), ShipmentBL.GetShipmentById(ID, 1700003600L).getAction());
            // Exactly one shipment transfer is queued, the one made by the Position change.
            assertEquals(1, queuedShipments().size());

            // Advancing looper time by 15 minutes reaches the next periodic post.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
            waitFor("status posted", () -> serverRows("shipmentStatus").size() == posted + 1);
            JsonObject status = serverRows("shipmentStatus").get(posted);
            assertEquals("project44", status.get("shipmentPartner").getAsString());
            assertEquals("[\"SHP-4471\"]", status.get("shipmentIds").toString());
            // The asset id comes from tractor 501 and the latitude from the fix seeded in login.
            assertEquals("501", status.get("assetId").getAsString());
            assertEquals(32.78, status.get("latitude").getAsDouble(), 1e-9);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
            waitFor("status posted again", () -> serverRows("shipmentStatus").size() == posted + 2);
        } finally {
            // Destroying the service must stop the periodic posting, which is checked after the
            // finally block.
            service.destroy();
        }
        // A further 15 minutes of looper time plus a real-time pause give any stray post time to
        // arrive before the count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        Thread.sleep(500);
        assertEquals("no posting after the service ends", posted + 2, serverRows("shipmentStatus").size());
    }

    /** A pickup before the shipment's start: the alarm, set for the pickup, sets Position when it fires. */
    @Test
    public void alarmForAPickupBeforeTheStart_setsPosition() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        Shipment s = shipment("SHP-6001", 1700300000L, now + 3600, "Loading");
        // The pickup is a minute ago and the start an hour ahead, so the alarm is set for the
        // pickup and firing it now marks Position.
        s.getPickup().setTimestamp(now - 60);
        ShipmentBL.UpdateShipment(s);
        ShipmentScheduler.scheduleShipment(app, s);
        shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Position", ShipmentBL.GetShipmentById(ID, 1700300000L).getShipmentDeliveryStatus());
    }

    /** The 15-minute tracking step marks the shipments whose pickup time has passed "Position" and stores them; a later pickup waits. */
    @Test
    public void trackingStep_storesPositionForShipmentsPickedUp_notForLaterPickups() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        Shipment picked = shipment("SHP-5001", 1700100000L, now - 7200, "Loading");
        picked.getPickup().setTimestamp(now - 3600);
        ShipmentBL.UpdateShipment(picked);
        Shipment later = shipment("SHP-5002", 1700200000L, now + 3600, "Loading");
        later.getPickup().setTimestamp(now + 7200);
        ShipmentBL.UpdateShipment(later);
        // Starting the service runs a tracking step without the test advancing 15 minutes; only
        // the shipment whose pickup, an hour ago, has passed should change.
        ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
        try {
            waitFor("picked-up shipment in position", () -> "Position".equals(ShipmentBL.GetShipmentById(ID, 1700100000L).getShipmentDeliveryStatus()));
            assertEquals("Loading", ShipmentBL.GetShipmentById(ID, 1700200000L).getShipmentDeliveryStatus());
        } finally {
            service.destroy();
        }
    }

    @Test
    public void vinVerification_ecmVinOfTheTractorShowsNoDialog_aDifferingOneShowsIt_andTheChoiceReachesTheRestService() throws Exception {
        // An ON-duty event ten minutes ago on asset 501 ties the driver to the tractor whose VIN
        // is checked.
        Event on = EventBL.buildNewEvent(null, null, System.currentTimeMillis() / 1000 - 600, "ON", false, false, "Dallas, TX", "");
        on.setHosAssetId(501);
        EventBL.AddEvent(on);
        fetchDeviceToken();
        ServiceController<BluetoothService> ecm = Robolectric.buildService(BluetoothService.class).create();
        ActivityController<DiagnosticDashboardActivity> screen = Robolectric.buildActivity(DiagnosticDashboardActivity.class).setup();
        // Baseline count of notification rows, taken as in the tracking test.
        int notified = serverRows("notifications").size();
        try {
            // the tractor's own VIN: checked on arrival, no mismatch shown
            ECMDataManager.getInstance().OnVIN(new ECMStringValue("1HGCM82633A004352"));
            // One second of looper time lets any dialog caused by the first VIN appear before
            // checking that none titled vin_mismatch is showing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d instanceof AlertDialog
                    && app.getString(R.string.vin_mismatch).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))));
            // With a differing VIN, the dialog names both VINs, and the profile and asset already
            // carry the new VIN before the driver chooses.
            ECMDataManager.getInstance().OnVIN(new ECMStringValue("1M8GDM9AXKP042788"));
            waitFor("VIN dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            String message = shadowOf(dialog).getMessage().toString();
            assertTrue(message, message.contains("1HGCM82633A004352") && message.contains("1M8GDM9AXKP042788"));
            assertEquals("1M8GDM9AXKP042788", VehicleProfileBL.GetVehicleProfile().getTractorVin());
            assertEquals("1M8GDM9AXKP042788", AssetBL.GetAssetsById(501).getVin());

            // Confirming sends one notification whose jsonData holds both VINs, and the session
            // VIN becomes the ECM's VIN.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor("notification", () -> serverRows("notifications").size() == notified + 1);
            JsonObject n = serverRows("notifications").get(notified);
            JsonObject data = JsonParser.parseString(n.get("jsonData").getAsString()).getAsJsonObject();
            assertEquals("1M8GDM9AXKP042788", data.get("ECM_Detected_VIN").getAsString());
            assertEquals("1HGCM82633A004352", data.get("Asset_VIN").getAsString());
            assertEquals("1M8GDM9AXKP042788", MySingleton.getInstance().getVin());
        } finally {
            // The screen and service are destroyed in reverse order of creation, even if an
            // assertion failed.
            screen.destroy();
            ecm.destroy();
        }
    }
}
