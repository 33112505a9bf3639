/*
 * End-to-end tests of the ECM device stack under Robolectric. Each case plays one unit through the
 * PlayedDevice helpers and connects it through BluetoothConnectionManager or the family's driver.
 * It then feeds bytes, reads or broadcasts as the unit would, and checks what reached the
 * ECMDataManager hub through the recorder, what the app wrote back, and what it stored or showed.
 * setUp nulls each static self-typed field of the listed classes so every getInstance builds a
 * fresh object, stores a configured ELD record and registers the recorder on the new hub. tearDown
 * forgets the device. The got map is the only channel between the recorder and assertReadings.
 */
package ecm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ecm.PlayedDevice.CCCD;
import static ecm.PlayedDevice.binder;
import static ecm.PlayedDevice.cb;
import static ecm.PlayedDevice.device;
import static ecm.PlayedDevice.link;
import static ecm.PlayedDevice.svc;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.raven.ravensdk.RavenELDRecord;
import com.suntechint.library.infrastructure.communication.ftdi.IUsbConnection;
import com.suntechint.library.infrastructure.models.ReportMessage;
import com.valdelin.mdt.cmfapi.CmfAppMsg;
import com.valdelin.mdt.cmfapi.CmfCAServiceController;
import com.valdelin.mdt.cmfapi.CmfLmuStatus;
import com.valdelin.mdt.cmfapi.CmfTypes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import apollo.hos.DeviceListActivity;
import apollo.hos.DiagnosticDashboardActivity;
import apollo.hos.PrincipalActivity;
import bussinessLogic.DTCCodeBL;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EldBL;
import bussinessLogic.VehicleProfileBL;
import dataAccess.MySQLClass;
import distance.DistanceDataManager;
import distance.NoLocationDistanceChecker;
import distance.PUDistanceDataManager;
import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;
import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.data.IECMData;
import ecm.processors.raven.RavenSdkDriver;
import ecm.processors.st.STDriver;
import modelClasses.ComplianceAccumulatedData;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.ELD;
import modelClasses.HomeBase;
import modelClasses.VehicleProfile;
import modelClasses.dtc.DTC;
import services.BluetoothService;
import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/** ECM devices played through Robolectric's Bluetooth shadows: each family's bytes reach ECMDataManager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class DevicesJobsTest {
    /**
     * The VIN every played record carries; assertReadings expects it back unchanged.
     */
    private static final String VIN = "1FUJGLDR5CLBP8834";
    /**
     * Expected hub values: the records carry 96 and 160934, and the hub's speed and odometer must
     * arrive divided by Utils.MILES_TO_KM.
     */
    private static final double KMH96 = 96 / Utils.MILES_TO_KM, KM160934 = 160934 / Utils.MILES_TO_KM;
    /**
     * Last value per reading, keyed by name. A later callback overwrites an earlier one, so a case
     * that sends two frames sees the second, and a reading never sent reads as null.
     */
    private final Map<String, Object> got = new ConcurrentHashMap<>();
    private Application app;

    /**
     * Keeps only each reading's value; the boolean passed with RPM is ignored.
     */
    private final IECMData recorder = new IECMData() {
        public void OnEngineState(boolean on) { got.put("engine", on); }
        public void OnOdometer(ECMDoubleValue v) { got.put("odo", v.getValue()); }
        public void OnRPM(ECMDoubleValue v, boolean c) { got.put("rpm", v.getValue()); }
        public void OnSpeed(ECMDoubleValue v) { got.put("speed", v.getValue()); }
        public void OnTotalEngineHours(ECMDoubleValue v) { got.put("hours", v.getValue()); }
        public void OnVIN(ECMStringValue v) { got.put("vin", v.getValue()); }
    };

    /** A fresh process: the app's singletons of earlier tests dropped, an ELD record, no saved device. */
    @Before
    public void setUp() throws Exception {
        // Each listed class keeps its instance in a static field of its own type. Nulling those
        // fields makes the next getInstance build a new object, so no connection, listener or
        // reading carries over from an earlier test. Static fields of other types keep their
        // values.
        for (Class<?> c : new Class<?>[]{MySingleton.class, ECMDataManager.class, DistanceDataManager.class,
                PUDistanceDataManager.class, NoLocationDistanceChecker.class, STDriver.class, RavenSdkDriver.class,
                ecm.processors.ax.AXGattBluetooth.class, ecm.processors.bluelink.BlueLinkGattBluetooth.class,
                ecm.processors.eld4u.ELD4UGattBluetooth.class, ecm.processors.geometris.GeometrisGattBluetooth.class,
                ecm.processors.gnx.GNXGattBluetooth.class, ecm.processors.harpbt.HarpBTGattBluetooth.class,
                ecm.processors.harpbt.Xirgo2500GattBluetooth.class, ecm.processors.intangles.IntanglesBLEGattBluetooth.class,
                ecm.processors.lmu.lmu3640.LMU3640GattBluetooth.class, ecm.processors.lmu.lmu3640M.LMU3640MGattBluetooth.class,
                ecm.connection.VeoSphereConnectionManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Matching on the field's type rather than its name catches the instance field
                // whatever it is called.
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) set(c, f.getName(), null);
            }
        }
        app = RuntimeEnvironment.getApplication();
        ELD eld = new ELD();
        eld.setConfigured(1);
        // Stored after MySingleton is reset, so the fresh singleton is the one that holds the ELD
        // read back from the database.
        EldBL.AddEld(eld);
        MySingleton.getInstance().setEld(EldBL.GetELD());
        // Registered on the new hub; registering before the reset would attach the recorder to the
        // dropped instance.
        ECMDataManager.getInstance().addDataListener(recorder);
    }

    /** The picked device forgotten the app's way: link closed, saved name and address blanked, reconnect count back to 0. */
    @After
    public void tearDown() {
        // Runs after every test, pass or fail, so no case starts with the previous case's device
        // still picked.
        BluetoothConnectionManager.getInstance().disconnectDevice(true);
    }

    /**
     * Writes a static field by reflection, private ones included. A null target works only for
     * static fields, and an unknown name throws NoSuchFieldException.
     */
    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Reads a field declared on the object's own runtime class; a field inherited from a
     * superclass is not found this way.
     */
    private static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Stores an active, logged-in driver with id 101 and a vehicle profile carrying VIN, and makes
     * both current in MySingleton. The returned driver lets a case set more on the same object.
     */
    private static Driver driver(int ruleSet) {
        Driver d = new Driver();
        d.setHosDriverId(101);
        d.setHosClientId(1);
        d.setHosUserName("jdoe");
        d.setRuleSet(ruleSet);
        d.setActive(1);
        d.setLogged(1);
        DriverBL.AddDriver(d);
        MySingleton.getInstance().setActiveDriver(d);
        VehicleProfile vp = new VehicleProfile();
        vp.setTractorNumber("T-101");
        vp.setTractorVin(VIN);
        vp.setHosAssetId(501);
        VehicleProfileBL.AddVehicleProfile(vp);
        MySingleton.getInstance().setVehicleProfile(vp);
        return d;
    }

    // ---- the device side (PlayedDevice) -------------------------------------------------------

    /** The picked device connected through the manager, its services offered and the link up. */
    private static BluetoothGatt connect(BluetoothDevice d, BluetoothGattService... services) throws Exception {
        // The shadow records every GATT opened to the device, and a reconnect adds another, so the
        // latest one is used. The assertion fails if the manager opened none for this device.
        BluetoothConnectionManager.getInstance().connectDevice(d);
        List<BluetoothGatt> gatts = shadowOf(d).getBluetoothGatts();
        assertFalse("no GATT made for " + d.getName(), gatts.isEmpty());
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        // Offers the given services and brings the link up through PlayedDevice before the GATT is
        // handed back, so the app's setup writes can be checked right after connect.
        link(gatt, services);
        return gatt;
    }

    private static BluetoothGattCharacteristic chr(BluetoothGatt gatt, String svc, String chr) {
        // Throws NullPointerException when the service is not among those offered.
        return gatt.getService(UUID.fromString(svc)).getCharacteristic(UUID.fromString(chr));
    }

    private static void notify(BluetoothGatt gatt, String svc, String chr, byte[] bytes, int n, byte[] head) throws Exception {
        // Passes the chunk size and head bytes on to PlayedDevice.notify unchanged; the AX cases
        // pair 19 with a one-byte head, matching their documented 20-byte notifications with a
        // lead byte each.
        PlayedDevice.notify(gatt, chr(gatt, svc, chr), bytes, n, head);
    }

    private static void answerRead(BluetoothGatt gatt, String svc, String chr, byte[] value) throws Exception {
        BluetoothGattCharacteristic c = chr(gatt, svc, chr);
        // Sets the value and fires the app's read callback inside PlayedDevice.binder, as the
        // other GATT callbacks here are, so the app sees a successful read of that characteristic.
        binder(() -> {
            c.setValue(value);
            cb(gatt).onCharacteristicRead(gatt, c, BluetoothGatt.GATT_SUCCESS);
        });
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Little-endian bytes of the low n bytes of v, with higher bytes dropped; for example, le(960,
     * 2) gives 0xC0 then 0x03.
     */
    private static byte[] le(long v, int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (v >> (8 * i));
        return b;
    }

    /**
     * Every reading must be present: a missing key unboxes null and throws NullPointerException
     * instead of failing an assertion. The last two checks show that the hub itself counts as
     * connected and kept the same odometer the listener got.
     */
    private void assertReadings(double speed, double odo, double rpm, double hours) {
        assertEquals(speed, (Double) got.get("speed"), 0.01);
        assertEquals(odo, (Double) got.get("odo"), 0.01);
        assertEquals(rpm, (Double) got.get("rpm"), 0.01);
        assertEquals(hours, (Double) got.get("hours"), 0.01);
        assertEquals(VIN, got.get("vin"));
        assertTrue(ECMDataManager.getInstance().isECMConnected());
        assertEquals(odo, ECMDataManager.getInstance().getLastOdometer(), 0.01);
    }

    // ---- jobs -------------------------------------------------------------------------------

    /** Scan from the device list (LE results and classic ACTION_FOUND), pick one: the GNX driver connects it and the ELD record keeps it. */
    @Test
    public void scanAndConnectFromDeviceList() throws Exception {
        // The device list, opened as if from the main screen.
        Activity list = Robolectric.buildActivity(DeviceListActivity.class, new Intent().putExtra("origin", "principal")).setup().get();
        // The manager's private LE scan callback, taken by reflection so scan results can be fed
        // straight in.
        ScanCallback scan = (ScanCallback) get(BluetoothConnectionManager.getInstance(), "leScanCallback");
        BluetoothDevice gnx = device("GENX-42", "00:11:22:33:44:01");
        // The first unit is reported twice and a headset once; the count below shows the repeat
        // merged and the headset left out.
        for (BluetoothDevice d : new BluetoothDevice[]{gnx, device("Headset", "00:11:22:33:44:02"), gnx}) {
            scan.onScanResult(1, new ScanResult(d, null, -50, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));   // LE window over, classic discovery on
        // A classic-discovery result, delivered as the system broadcast.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device("ELD4U-7", "00:11:22:33:44:03")));
        shadowOf(Looper.getMainLooper()).idle();
        ListView lv = list.findViewById(apollo.hos.R.id.lvDevices);
        // Two entries: the LE unit once and the classic unit.
        assertEquals(2, lv.getAdapter().getCount());
        assertTrue(lv.getAdapter().getItem(0).toString().startsWith("GENX-42"));

        // Picking the first entry makes the manager open a GATT to it, which is taken from the
        // shadow.
        shadowOf(lv).performItemClick(0);
        BluetoothGatt gatt = shadowOf(gnx).getBluetoothGatts().get(0);
        // The connected state is reported through the app's GATT callback; after it the manager
        // counts the device as connected and the ELD record holds its name and address.
        binder(() -> cb(gatt).onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
        assertTrue(BluetoothConnectionManager.getInstance().isDeviceConnected());
        assertEquals("GENX-42", EldBL.GetELD().getDeviceName());
        assertEquals("00:11:22:33:44:01", EldBL.GetELD().getDeviceAddress());
        // The pick opens the diagnostic dashboard, with the list named as its origin.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(DiagnosticDashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("devices_list", next.getStringExtra("origin"));

        // Forgetting closes the GATT and blanks the saved name.
        BluetoothConnectionManager.getInstance().disconnectDevice(true);
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals("", EldBL.GetELD().getDeviceName());
    }

    /** A classic ATBS unit forgotten while its RFCOMM socket is still connecting: the socket is closed once the connect returns. */
    @Test
    public void classicUnitForgottenWhileConnecting() throws Exception {
        BluetoothDevice d = device("BT-ATBS-1", "00:11:22:33:44:05");
        BluetoothSocket socket = d.createRfcommSocketToServiceRecord(UUID.randomUUID());   // the stack's one socket
        // Holds connect() so that the forget below happens while the socket is still connecting.
        shadowOf(socket).blockConnect();
        BluetoothConnectionManager.getInstance().connectDevice(d);
        BluetoothConnectionManager.getInstance().disconnectDevice(true);
        shadowOf(socket).unblockConnect();
        // Connect runs off the test thread, so the close is awaited: up to 100 checks 20 ms apart,
        // two seconds in all.
        for (int i = 0; i < 100 && socket.isConnected(); i++) Thread.sleep(20);
        assertFalse(socket.isConnected());
    }

    /** Link lost without forgetting the device: every 4th tick of the reconnect loop connects it again. */
    @Test
    public void reconnectLoop() throws Exception {
        BluetoothDevice d = device("ELD4U-7", "00:11:22:33:44:03");
        // The service offers a single characteristic with the service's own UUID.
        BluetoothGatt gatt = connect(d, svc("c9b88775-394a-49cc-a0e9-17d75c91a6a6", false, "c9b88775-394a-49cc-a0e9-17d75c91a6a6"));
        // The link drops without the device being forgotten, so it stays the saved device.
        binder(() -> cb(gatt).onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED));
        assertFalse(ConnectionManager.getInstance().isDeviceConnected());
        // The count is taken after three ticks, so only the fourth tick's attempt is measured.
        for (int i = 0; i < 3; i++) ConnectionManager.getInstance().reconnectDevice();
        int before = shadowOf(BluetoothConnectionManager.getDevice()).getBluetoothGatts().size();
        ConnectionManager.getInstance().reconnectDevice();
        // The fourth tick opens exactly one new GATT to the saved device.
        assertEquals(before + 1, shadowOf(BluetoothConnectionManager.getDevice()).getBluetoothGatts().size());
    }

    /** The system's ACL and adapter broadcasts: the app-wide state broadcast, the snapshot prefs, listeners, the link closed. */
    @Test
    public void bluetoothBroadcasts() throws Exception {
        BluetoothDevice d = device("ELD4U-7", "00:11:22:33:44:03");
        BluetoothGatt gatt = connect(d, svc("c9b88775-394a-49cc-a0e9-17d75c91a6a6", false, "c9b88775-394a-49cc-a0e9-17d75c91a6a6"));
        // Records, in order, the listener calls this case expects; the other calls are left empty.
        List<String> heard = new ArrayList<>();
        BluetoothConnectionManager.getInstance().addListener(new ecm.connection.IBluetoothListener() {
            public void onDeviceFound(BluetoothDevice x) { }
            public void onDiscoveryStarted() { }
            public void onDiscoveryFinished() { }
            public void onAdapterStateChanged(int s) { heard.add("state" + s); }
            public void onNameChanged(BluetoothDevice x, String n) { heard.add("name " + n); }
            public void onDeviceBonded(BluetoothDevice x) { heard.add("bonded"); }
            public void onDeviceUnbonded(BluetoothDevice x) { }
            public void onDeviceConnected(BluetoothDevice x) { heard.add("connected"); }
            public void onDeviceDisconnected(BluetoothDevice x) { heard.add("disconnected"); }
        });
        // ACL connected and a name change, as the system would broadcast them.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_NAME_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, d).putExtra(BluetoothDevice.EXTRA_NAME, "ELD4U-8"));
        shadowOf(Looper.getMainLooper()).idle();
        // After the connect, the app flags the first odometer reading for capture; the next
        // reading, 1000, is saved as the just-after-connection snapshot.
        assertEquals("true", Utils.GetValue("shouldCaptureFirstOdometerValueJustAfterConnection"));
        ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(1000));
        assertTrue(Utils.GetValue("odometerSnapshotJustAfterConnection").contains("1000"));

        // On disconnect, the current odometer snapshot is copied to the just-before-disconnection
        // key and the GATT is closed.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Utils.GetValue("odometerSnapshot"), Utils.GetValue("odometerSnapshotJustBeforeDisconnection"));
        assertTrue(shadowOf(gatt).isClosed());
        List<Boolean> states = new ArrayList<>();
        // Only the app-wide connection-state broadcasts, in sending order: true for the connect
        // and false for the disconnect.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("actionBluetoothECMConnectionStateChanged".equals(i.getAction())) states.add(i.getBooleanExtra("bluetoothConnection", false));
        }
        assertEquals(Arrays.asList(true, false), states);

        // A second connection, closed this time by the adapter turning off rather than by an ACL
        // broadcast.
        BluetoothGatt again = connect(d, svc("c9b88775-394a-49cc-a0e9-17d75c91a6a6", false, "c9b88775-394a-49cc-a0e9-17d75c91a6a6"));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(again).isClosed());
        // The listener heard connect, rename, disconnect and adapter off, in that order; no
        // bonding was reported.
        assertEquals(Arrays.asList("connected", "name ELD4U-8", "disconnected", "state" + BluetoothAdapter.STATE_OFF), heard);
    }

    /** DTC request to an AX unit on J1939 and its reply: ConnectionManager keeps the codes and the DTC report is built from them. */
    @Test
    public void dtcRequestAndReport() throws Exception {
        // A stored driver and vehicle profile are current while the report is built.
        driver(1);
        String s = "d973f2e0-b19e-11e2-9e96-0800200c9a66", tx = "d973f2e1-b19e-11e2-9e96-0800200c9a66", rx = "d973f2e2-b19e-11e2-9e96-0800200c9a66";
        BluetoothGatt gatt = connect(device("AX-300", "00:11:22:33:44:10"), svc(s, false, tx, rx));
        // On connect, the app first writes the OBDS query.
        assertEquals("AT$OBDS=?\r\n", new String(shadowOf(gatt).getLatestWrittenBytes(), StandardCharsets.US_ASCII));
        // The unit's answer, 19, arrives before the DTC request, which the app writes with 2 as
        // its argument.
        notify(gatt, s, tx, ascii("$OBDS=19\r\n"), 19, new byte[]{1});
        ConnectionManager.getInstance().getDTCCodes();
        assertEquals("AT$GDTC=2\r\n", new String(shadowOf(gatt).getLatestWrittenBytes(), StandardCharsets.US_ASCII));
        // A 22-field reply, all zeros except fields 11 and 21; the asserts expect it read as a
        // J1939 report with the MIL on and code 110, FMI 3.
        String[] f = new String[22];
        Arrays.fill(f, "0");
        f[11] = "245";
        f[21] = "C4006E0003010000";
        notify(gatt, s, tx, ascii(String.join(",", f) + "\r\n"), 19, new byte[]{1});

        DTC dtc = ConnectionManager.getInstance().getDtc();
        assertEquals(Core.ECMBusType.J1939.ordinal(), dtc.getBusType());
        assertTrue(dtc.getMil());
        assertEquals("110", dtc.getCodes().get(0).getDtcCodeId());
        assertEquals(3, dtc.getCodes().get(0).getFmi());
        // Builds the report from the codes ConnectionManager kept; it becomes both MySingleton's
        // last report and the one DTCCodeBL returns.
        DTCCodeBL.checkDTCImages();
        assertEquals("110", MySingleton.getInstance().getLastDTCReport().getCodes().get(0).getDtcCodeId());
        assertEquals("110", DTCCodeBL.getLastDTCCodesReport().getCodes().get(0).getDtcCodeId());
    }

    /** The dashboard shows a connected ELD4U unit's live readings in green and Continue routes on to the main screen; a
     * discovery ending after it still ends the scan. */
    @Test
    public void diagnosticDashboard() throws Exception {
        driver(1);
        String s = "c9b88775-394a-49cc-a0e9-17d75c91a6a6";
        BluetoothGatt gatt = connect(device("ELD4U-7", "00:11:22:33:44:03"), svc(s, false, s));
        org.robolectric.android.controller.ActivityController<DiagnosticDashboardActivity> shown =
                Robolectric.buildActivity(DiagnosticDashboardActivity.class, new Intent().putExtra("origin", "devices_list")).setup();
        Activity dash = shown.get();
        // One complete frame carrying VIN, RPM 1400, odometer 160934, speed 96 and engine hours
        // 1234, cut into 20-byte notifications.
        notify(gatt, s, s, ascii("ATC,77," + VIN + ",1,1400,160934,96,1234<\r"), 20, new byte[0]);
        // The readings reach the screen through the main looper, so it is run before the views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView rpm = dash.findViewById(apollo.hos.R.id.tvRPM), speed = dash.findViewById(apollo.hos.R.id.tvSpeed);
        assertTrue(rpm.getText().toString(), rpm.getText().toString().contains("1400"));
        // The speed is shown converted, so the text holds 59 rather than 96.
        assertTrue(speed.getText().toString(), speed.getText().toString().contains("59"));
        // Live readings are drawn in this green.
        assertEquals(android.graphics.Color.rgb(0, 153, 0), rpm.getCurrentTextColor());

        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // the classic discovery that ends the device list's scan starts while the dashboard listens
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        shadowOf(Looper.getMainLooper()).idle();
        dash.findViewById(apollo.hos.R.id.btnContinue).performClick();
        // Continue opens the main screen.
        assertEquals(PrincipalActivity.class.getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
        // and ends when no screen listens: the scan is over all the same, so the next device list scans again
        shown.pause().stop().destroy();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        // The finish broadcast arrives after the dashboard is destroyed, and the manager still
        // leaves its discovering state.
        assertFalse(BluetoothConnectionManager.getInstance().isDiscovering());
    }

    /** A driving frame while the main screen is shown (Canadian rule set: the ECM decides): the screen shows D without being opened again. */
    @Test
    public void drivingFrameShowsOnTheShownMainScreen() throws Exception {
        // Rule set 5 with an empty home base, and BluetoothService running while the main screen
        // is open.
        driver(5).setHomeBase(new HomeBase());
        Robolectric.setupService(BluetoothService.class);
        String s = "c9b88775-394a-49cc-a0e9-17d75c91a6a6";
        BluetoothGatt gatt = connect(device("ELD4U-7", "00:11:22:33:44:03"), svc(s, false, s));
        TextView status = Robolectric.buildActivity(PrincipalActivity.class).setup().get().findViewById(apollo.hos.R.id.tvPrincipalStatus);
        // The same frame as in the dashboard case, with speed 96.
        notify(gatt, s, s, ascii("ATC,77," + VIN + ",1,1400,160934,96,1234<\r"), 20, new byte[0]);
        // The status change is applied off the test thread. The main looper is run every 50 ms, up
        // to 200 times (ten seconds in all), until the text ends in D.
        for (int i = 0; i < 200 && !status.getText().toString().endsWith("D"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Current status: D", status.getText().toString());
    }

    /** ECM hub: freshness windows (RPM 60 s, speed 120 s), odometer snapshots and the day's distance; a reading going back is dropped. */
    @Test
    public void ecmFreshnessAndDistance() throws Exception {
        ECMDataManager m = ECMDataManager.getInstance();
        long now = System.currentTimeMillis();
        // RPM stamped 61 seconds ago is one second past the 60-second window, so the hub reports
        // no ECM connection and an RPM of 0.
        m.OnRPM(new ECMDoubleValue(900, now - 61000), true);
        // Speed 119 seconds old is inside the 120-second window and is kept; the same speed at 121
        // seconds reads 0.
        m.OnSpeed(new ECMDoubleValue(50, now - 119000));
        assertFalse(m.isECMConnected());
        assertEquals(0, m.getLastRPM(), 0);
        assertTrue(m.isSpeedECMConnected());
        assertEquals(50, m.getLastSpeed(), 0);
        m.OnSpeed(new ECMDoubleValue(50, now - 121000));
        assertEquals(0, m.getLastSpeed(), 0);

        // Odometer 1000 then 1002.5 adds 2.5 to today's distance. The reading 1001 goes back, so
        // the last odometer stays 1002.5 and the distance does not grow.
        m.OnOdometer(new ECMDoubleValue(1000, now - 20000));
        m.OnOdometer(new ECMDoubleValue(1002.5, now - 10000));
        m.OnOdometer(new ECMDoubleValue(1001, now));
        assertEquals(1002.5, m.getLastOdometer(), 0);
        assertEquals(2.5, (Double) get(DistanceDataManager.getInstance(), "distanceToday"), 1e-9);
        // The saved snapshot holds 1001, so the snapshot is written for every reading, even the
        // one the hub drops.
        assertEquals(1001, new com.google.gson.Gson().fromJson(Utils.GetValue("odometerSnapshot"), ECMDoubleValue.class).getValue(), 0);
    }

    /** Personal use under a Canadian rule set: the distance is kept in DriverAcum and PU ends past the daily maximum; the hub goes on. */
    @Test
    public void personalUseDistance() throws Exception {
        // Rule set 5, with 10 units of personal use already counted today.
        Driver d = driver(5);
        DriverAcum acum = new DriverAcum();
        acum.setHosDriverId(d.getHosDriverId());
        acum.setPuDailyAcum(10);
        DriverAcumBL.AddDriverAcum(acum);
        PUDistanceDataManager pu = PUDistanceDataManager.getInstance();
        boolean[] done = new boolean[1];
        pu.setDriver(d);
        // The callback flags when personal use ends.
        pu.startPU(0, () -> done[0] = true);
        assertTrue(pu.isInPU());
        long now = System.currentTimeMillis();
        ECMDataManager m = ECMDataManager.getInstance();
        // The first reading sets a base; the move from 1000 to 1020 adds 20, making 30 in all.
        m.OnOdometer(new ECMDoubleValue(1000, now - 20000));
        m.OnOdometer(new ECMDoubleValue(1020, now - 10000));
        assertEquals(30, DriverAcumBL.GetDriverAcum(d.getHosDriverId()).getPuDailyAcum(), 1e-9);
        // Another 20 brings the total to 50, past the daily maximum. Personal use ends and the
        // callback runs, while the hub still takes the reading as its last odometer and passes it
        // to the listener.
        m.OnOdometer(new ECMDoubleValue(1040, now));
        assertTrue(done[0]);
        assertFalse(pu.isInPU());
        assertEquals(50, DriverAcumBL.GetDriverAcum(d.getHosDriverId()).getPuDailyAcum(), 1e-9);
        assertEquals(1040, m.getLastOdometer(), 0);
        assertEquals(1040, (Double) got.get("odo"), 0);
    }

    /** Driving without a fix: the service starts the checker (a reading before the login lets it go, the service's next start after the login hands it back), 5 miles give a NO_LOCATION start, an hour without fix the positioning malfunction, a fix (west longitude) the stop. */
    @Test
    public void noLocationDistance() throws Exception {
        // The service is created but not yet started.
        org.robolectric.android.controller.ServiceController<BluetoothService> service = Robolectric.buildService(BluetoothService.class).create();
        long now = System.currentTimeMillis();
        // A reading 30 seconds ago, before any driver is logged in.
        ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(100, now - 30000));
        driver(1);
        service.startCommand(0, 1);
        // Opens a NO_LOCATION start two hours back. The two fields below put the last GPS time at
        // the same moment and clear the distance mark, so the next readings count as driving
        // without a location.
        MySQLClass.getInstance(app).addEventToAccumData("NO_LOCATION", true, now - 7200000);
        set(NoLocationDistanceChecker.class, "lastGPSDetectedUTC", now - 7200000);
        set(NoLocationDistanceChecker.class, "gpsNotDetectedFor8KmUTC", 0L);
        ECMDataManager m = ECMDataManager.getInstance();
        // From 100 to 102: two hours without a location raise the positioning malfunction, but 2
        // miles are under the 5-mile threshold.
        m.OnOdometer(new ECMDoubleValue(100, now - 20000));
        m.OnOdometer(new ECMDoubleValue(102, now - 10000));
        assertEquals("true", Utils.GetValue("isPositioningMalfunctionActive"));
        assertFalse(NoLocationDistanceChecker.noGPSForMinimum8KmOr5Mi());
        // The flag is cleared so that only the distance condition is seen next.
        Utils.SaveKey("isPositioningMalfunctionActive", "false");
        // 106 is 6 miles past 100, over the 5-mile threshold, so the no-location condition now
        // holds.
        m.OnOdometer(new ECMDoubleValue(106, now));
        assertTrue(NoLocationDistanceChecker.noGPSForMinimum8KmOr5Mi());

        // A GPS location west of the prime meridian; it ends the condition, and the last
        // NO_LOCATION row becomes a STOP.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.78);
        fix.setLongitude(-96.80);
        NoLocationDistanceChecker.getInstance().onLocationResult(fix);
        assertFalse(NoLocationDistanceChecker.noGPSForMinimum8KmOr5Mi());
        List<ComplianceAccumulatedData> rows = MySQLClass.getInstance(app).getEventToAccumData("NO_LOCATION");
        assertEquals(ComplianceAccumulatedData.STARTORSTOP.STOP, rows.get(rows.size() - 1).startOrStop);
    }

    /** The CMF connected-app client: registration, echo both ways, status request and update, remote close, over broadcasts. */
    @Test
    public void cmfClient() throws Exception {
        // Collects the callbacks in the order they fire, for comparison at the end.
        List<String> heard = new ArrayList<>();
        CmfCAServiceController c = new CmfCAServiceController.CmfCAServiceControllerBuilder(app).setServiceIdentifier(4).setDeviceIdx(1)
                .setCmfCAServiceCallbackListener(new CmfCAServiceController.CmfCAServiceCallbackListener() {
                    public void onEchoResponse(int n) { heard.add("echo " + n); }
                    public void onRecievedServiceAppMessage(CmfAppMsg m) { heard.add("msg"); }
                    public void onRegistrationFailed(int r) { heard.add("failed " + r); }
                    public void onRegistrationSuccess(String name) { heard.add("registered " + name); }
                    public void onStatusUpdate(CmfLmuStatus s, float speed) { heard.add("status " + speed); }
                    public void onUnregisteredService(boolean remote) { heard.add("closed " + remote); }
                }).build();
        // Prefixes of the extras and actions in the broadcasts exchanged with the service.
        String x = "com.valdelin.mdt.cmf.extra.", a = "com.valdelin.mdt.cmf.action.";
        // Registering sends the request broadcast with REGISTER set.
        c.register();
        Intent req = last(a + "ACTION_SEND_REGISTRATION_REQ_APP_MSG");
        assertTrue(req.getBooleanExtra(x + "REGISTER", false));
        // The response matches the builder's service type 4 and device index 1 and hands over
        // token t1, which the later broadcasts carry.
        app.sendBroadcast(new Intent(a + "ACTION_SEND_REGISTRATION_RESP_APP_MSG").putExtra(x + "SERVICE_TYPE", 4).putExtra(x + "DEVICE_IDX", 1)
                .putExtra(x + "EXTRA_REGISTRATION_RESULT", CmfTypes.RegistrationResult.REGISTRATION_SUCCESS.value)
                .putExtra(x + "TOKEN", "t1").putExtra(x + "DATA_NAME", "iov"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.isRegistered());

        // The echo goes out as the app message "E_REQ:5".
        c.echoCAService(5);
        assertEquals("E_REQ:5\r\n", new String(((CmfAppMsg) last(a + "ACTION_SEND_APP_MSG").getParcelableExtra(x + "DATA_NAME")).getData()));
        // The reply without ECHO_TYPE reaches onEchoResponse with 5. The one with ECHO_TYPE true
        // is a request from the service and is answered with "E_RESP:7" instead of a callback,
        // which is why heard holds only echo 5.
        app.sendBroadcast(new Intent(a + "ACTION_RECIEVED_ECHO_MSG").putExtra(x + "TOKEN", "t1").putExtra(x + "SEQUENCE_NUMBER", 5));
        app.sendBroadcast(new Intent(a + "ACTION_RECIEVED_ECHO_MSG").putExtra(x + "TOKEN", "t1").putExtra(x + "ECHO_TYPE", true).putExtra(x + "SEQUENCE_NUMBER", 7));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("E_RESP:7\r\n", new String(((CmfAppMsg) last(a + "ACTION_SEND_APP_MSG").getParcelableExtra(x + "DATA_NAME")).getData()));
        // A status request with 3 goes out as "PSTATR:3" and carries the token.
        c.requestCAServiceStatusUpdates(3, CmfTypes.MessagePriority.UNACKNOWLEDGED.MessagePriorityByte());
        Intent st = last(a + "ACTION_SEND_APP_MSG");
        assertEquals("PSTATR:3\r\n", new String(((CmfAppMsg) st.getParcelableExtra(x + "DATA_NAME")).getData()));
        assertEquals("t1", st.getStringExtra(x + "TOKEN"));
        // The status update's bus speed, 55, reaches onStatusUpdate.
        app.sendBroadcast(new Intent(a + "ACTION_RECIEVED_STATUS_UPDATE_APP_MSG").putExtra(x + "TOKEN", "t1")
                .putExtra(x + "LMU_LOCATE_STATUS", new CmfLmuStatus()).putExtra(x + "LMU_VBUS_SPEED", 55f));
        CmfAppMsg close = new CmfAppMsg();
        close.setData(ascii("HCLOSE:\r\n"));
        // An HCLOSE message from the service unregisters the client, which reports the close as
        // remote.
        app.sendBroadcast(new Intent(a + "ACTION_RECEIVED_APP_MSG").putExtra(x + "TOKEN", "t1").putExtra(x + "DATA_NAME", close));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("registered iov", "echo 5", "status 55.0", "closed true"), heard);
        assertFalse(c.isRegistered());
    }

    /** The LMU's connected-app service (Veosphere): registered, asked for status; its ECM line and bus speed reach the hub. */
    @Test
    public void cmfServiceReadingsReachTheEcmHub() throws Exception {
        // Starts registration with the service; the response below uses device index 0 and token
        // t2.
        ecm.connection.VeoSphereConnectionManager.getInstance().sendConnectionState();
        String x = "com.valdelin.mdt.cmf.extra.", a = "com.valdelin.mdt.cmf.action.";
        app.sendBroadcast(new Intent(a + "ACTION_SEND_REGISTRATION_RESP_APP_MSG").putExtra(x + "SERVICE_TYPE", 4).putExtra(x + "DEVICE_IDX", 0)
                .putExtra(x + "EXTRA_REGISTRATION_RESULT", CmfTypes.RegistrationResult.REGISTRATION_SUCCESS.value).putExtra(x + "TOKEN", "t2"));
        shadowOf(Looper.getMainLooper()).idle();
        // Once registered, the manager asks for status with "PSTATR:0".
        assertEquals("PSTATR:0\r\n", new String(((CmfAppMsg) last(a + "ACTION_SEND_APP_MSG").getParcelableExtra(x + "DATA_NAME")).getData()));
        CmfAppMsg line = new CmfAppMsg();
        // The same ECM line the Bluetooth units below send after their 3-byte head.
        line.setData(ascii("|{1{" + VIN + "{160934000{2667{14000{24680\r\n"));
        app.sendBroadcast(new Intent(a + "ACTION_RECEIVED_APP_MSG").putExtra(x + "TOKEN", "t2").putExtra(x + "DATA_NAME", line));
        // Speed comes from the status update's bus speed, and the expected value is the whole part
        // of KMH96.
        app.sendBroadcast(new Intent(a + "ACTION_RECIEVED_STATUS_UPDATE_APP_MSG").putExtra(x + "TOKEN", "t2")
                .putExtra(x + "LMU_LOCATE_STATUS", new CmfLmuStatus()).putExtra(x + "LMU_VBUS_SPEED", 96f));
        shadowOf(Looper.getMainLooper()).idle();
        assertReadings((int) KMH96, KM160934, 1400, 1234);
    }

    /**
     * Finds the latest broadcast sent with this action; the assertion fails when there is none.
     */
    private Intent last(String action) {
        Intent found = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) found = i;
        assertNotNull(action, found);
        return found;
    }

    // ---- one test a device family -----------------------------------------------------------

    /** AX: "$"-CSV lines in 20-byte notifications (a lead byte each), positional ECM fields 22-26. */
    @Test
    public void ax() throws Exception {
        String s = "d973f2e0-b19e-11e2-9e96-0800200c9a66", tx = "d973f2e1-b19e-11e2-9e96-0800200c9a66", rx = "d973f2e2-b19e-11e2-9e96-0800200c9a66";
        BluetoothGatt gatt = connect(device("AX-300", "00:11:22:33:44:10"), svc(s, false, tx, rx));
        // 27 zero fields, with the message tag in field 0, readings in fields 11 and 22 to 25, and
        // the VIN last.
        String[] f = new String[27];
        Arrays.fill(f, "0");
        f[0] = "$ECM";
        f[11] = "12";
        f[22] = "11200";
        f[23] = "24720";
        f[24] = "160934";
        f[25] = "24680";
        f[26] = VIN;
        // Sent as notifications of 19 bytes, each behind a one-byte head.
        notify(gatt, s, tx, ascii(String.join(",", f) + "\r\n"), 19, new byte[]{1});
        assertReadings(KMH96, KM160934, 1400, 1234);
    }

    /** BlueLink: the app polls the ECM characteristic (little-endian record) on the main looper and reads the VIN once. */
    @Test
    public void blueLink() throws Exception {
        String s = "00000000-cb73-437d-8fad-842c16c7aa6f", vin = "00001b01-cb73-437d-8fad-842c16c7aa6f", ecm = "00001b02-cb73-437d-8fad-842c16c7aa6f";
        BluetoothGattService service = svc(s, true, vin, ecm);
        // The VIN arrives padded with three asterisks, and assertReadings expects it bare.
        service.getCharacteristic(UUID.fromString(vin)).setValue(ascii(VIN + "***"));
        // A little-endian record written as hex; it carries the same readings the other families
        // send.
        service.getCharacteristic(UUID.fromString(ecm)).setValue(Utils.hexStringToByteArray(
                "0000" + "0060" + "B021EB01" + "0000000000000000" + "20C94300" + "01" + "00000000" + "E015"));
        // No notification is played: the readings arrive because the app reads the characteristics
        // itself on the main looper after connect.
        connect(device("BlueLink-9", "00:11:22:33:44:11"), service);
        assertReadings(KMH96, KM160934, 1400, 1234);
        // The record also reports the engine on.
        assertEquals(true, got.get("engine"));
    }

    /** ELD4U: ASCII "ATC,..." frames ending "<\r" across notifications. */
    @Test
    public void eld4u() throws Exception {
        String s = "c9b88775-394a-49cc-a0e9-17d75c91a6a6";
        BluetoothGatt gatt = connect(device("ELD4U-7", "00:11:22:33:44:03"), svc(s, false, s));
        // The frame ends at "<\r". The trailing "ATC,77" starts a frame that never completes, and
        // the readings come from the complete frame.
        notify(gatt, s, s, ascii("ATC,77," + VIN + ",1,1400,160934,96,1234<\rATC,77"), 20, new byte[0]);
        assertReadings(KMH96, KM160934, 1400, 1234);
        assertEquals(true, got.get("engine"));
    }

    /** ELD4U: two complete frames in one notification go on one by one; the later frame's readings stand. */
    @Test
    public void eld4uTwoFramesInOneNotification() throws Exception {
        String s = "c9b88775-394a-49cc-a0e9-17d75c91a6a6";
        BluetoothGatt gatt = connect(device("ELD4U-7", "00:11:22:33:44:03"), svc(s, false, s));
        // Chunks of 200 bytes put both frames in one notification; the second frame's 1400 and 96
        // replace the first's 1300 and 90.
        notify(gatt, s, s, ascii("ATC,77," + VIN + ",1,1300,160930,90,1233<\rATC,77," + VIN + ",1,1400,160934,96,1234<\r"), 200, new byte[0]);
        assertReadings(KMH96, KM160934, 1400, 1234);
    }

    /** Geometris: app identification written, notify enabled through the CCCD read, one record over several measurement packets. */
    @Test
    public void geometris() throws Exception {
        String s = "00001816-0000-1000-8000-00805f9b34fb", m = "00002a5b-0000-1000-8000-00805f9b34fb";
        BluetoothGatt gatt = connect(device("WQ-1200", "00:11:22:33:44:12"), svc(s, false, "00002a57-0000-1000-8000-00805f9b34fb", m));
        // On connect, the app has written 1, 2 to the identification characteristic and enabled
        // notifications on the measurement one.
        assertArrayEquals(new byte[]{1, 2}, chr(gatt, s, "00002a57-0000-1000-8000-00805f9b34fb").getValue());
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, chr(gatt, s, m).getDescriptor(UUID.fromString(CCCD)).getValue());
        // A JSON record split into 20-byte packets, which the app must join before reading it.
        notify(gatt, s, m, ascii("{\"engineRPM\":1400,\"vehicleSpeed\":96,\"vin\":\"" + VIN + "\",\"odometer\":160934,\"engTotalHours\":1234}"), 20, new byte[0]);
        assertReadings(KMH96, KM160934, 1400, 1234);
    }

    /** GNX: ECM and VIN notifications, then a DTC request answered by indications ending "OK". */
    @Test
    public void gnx() throws Exception {
        String s = "569A1104-B87F-490C-92CB-11BA5EA5167C", d = "569A1103-B87F-490C-92CB-11BA5EA5167C";
        BluetoothGatt gatt = connect(device("GENX-42", "00:11:22:33:44:01"), svc(s, false, "569A4001-B87F-490C-92CB-11BA5EA5167C",
                "569A4003-B87F-490C-92CB-11BA5EA5167C"), svc(d, false, "569A3001-B87F-490C-92CB-11BA5EA5167C", "569A3000-B87F-490C-92CB-11BA5EA5167C"));
        // A binary ECM record on the first characteristic and the VIN as plain text on the second.
        notify(gatt, s, "569A4001-B87F-490C-92CB-11BA5EA5167C", Utils.hexStringToByteArray("60" + "D890F500" + "00000000" + "00" + "7805" + "38210100"), 20, new byte[0]);
        notify(gatt, s, "569A4003-B87F-490C-92CB-11BA5EA5167C", ascii(VIN), 20, new byte[0]);
        assertReadings(KMH96, KM160934, 1400, 1234);

        // The DTC request goes out as an AT command to the diagnostic service.
        BluetoothConnectionManager.getInstance().getDTCCodes();
        assertEquals("AT!GXAPP DIAG HOS\r", new String(shadowOf(gatt).getLatestWrittenBytes(), StandardCharsets.US_ASCII));
        // The reply ends with OK, and its one code line gives code 110 on J1939 with a count of 1.
        notify(gatt, d, "569A3001-B87F-490C-92CB-11BA5EA5167C", ascii("J1939DTC\r\n67 0 110 0 3 1\r\nOK\r\n"), 20, new byte[0]);
        DTC dtc = ConnectionManager.getInstance().getDtc();
        assertEquals(Core.ECMBusType.J1939.ordinal(), dtc.getBusType());
        assertEquals("110", dtc.getCodes().get(0).getDtcCodeId());
        assertEquals(1, dtc.getCodes().get(0).getCount());
    }

    /** HarpBT (Xirgo 6300): after the ECM CCCD write the app reads SPEED, ODO, RPM, EH and VIN in turn; the unit answers each read. */
    @Test
    public void harpBT() throws Exception {
        String s = "a59611ba-78b7-4fd2-96fb-9b0f66d2311e", speed = "5eed6ea2-0390-11e5-8418-1697f925ec7b", odo = "5eed6d4e-0390-11e5-8418-1697f925ec7b",
                rpm = "31e6e24b-f2fb-4bb9-a16b-9d17a9c4e4ad", eh = "95dbace5-fcee-467f-bbe9-fe42e195bb04", vin = "a9b9f487-5e60-43d5-a249-4d1d3f317d7e";
        // The sixth characteristic is offered but never answered here.
        BluetoothGatt gatt = connect(device("HarpBT-5", "00:11:22:33:44:13"), svc(s, false, speed, odo, rpm, eh, vin, "5eed70e6-0390-11e5-8418-1697f925ec7b"));
        // Reads are answered in the order the app makes them. Speed comes as 960 and odometer as
        // 160934000, ten and a thousand times the expected 96 and 160934.
        answerRead(gatt, s, speed, le(960, 2));
        answerRead(gatt, s, odo, le(160934000L, 4));
        answerRead(gatt, s, rpm, le(1400, 4));
        answerRead(gatt, s, eh, le(1234, 4));
        answerRead(gatt, s, vin, ascii(VIN));
        assertReadings(KMH96, KM160934, 1400, 1234);
    }

    /** Xirgo 2500: each live-record read answers a MessagePack map. */
    @Test
    public void xirgo2500() throws Exception {
        String s = "9e675d27-6168-435f-aeab-8b3b55b88352", rec = "edf3390e-7595-44ec-b0ec-78c0994ec480";
        BluetoothGatt gatt = connect(device("ELD 2500", "00:11:22:33:44:14"), svc(s, false, rec));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Packer p = new MessagePack().createPacker(out);
        // A five-entry MessagePack map. Odometer and engine hours come as arrays, with the
        // odometer's value second and a thousand times the expected 160934.
        p.writeMapBegin(5);
        p.write("speed").write(96);
        p.write("odometerData").writeArrayBegin(2).write(0).write(160934000).writeArrayEnd();
        p.write("rpm").write(1400);
        p.write("engineHour2").writeArrayBegin(1).write(1234).writeArrayEnd();
        p.write("vin").write(VIN);
        p.writeMapEnd();
        // A single read of the live record returns the whole map.
        answerRead(gatt, s, rec, out.toByteArray());
        assertReadings(KMH96, KM160934, 1400, 1234);
    }

    /** Intangles: after the setup delays, "$REV" and "$SIF" text records over the UART notify characteristic. */
    @Test
    public void intangles() throws Exception {
        String s = "6e400001-b5a3-f393-e0a9-e50e24dcca9e", m = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
        BluetoothGatt gatt = connect(device("INT_2201", "00:11:22:33:44:15"), svc(s, false, "6e400002-b5a3-f393-e0a9-e50e24dcca9e", m));
        // Notifications are enabled only after setup delays, so two seconds of the main looper run
        // before the descriptor is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, chr(gatt, s, m).getDescriptor(UUID.fromString(CCCD)).getValue());
        // Each quoted record fits one 240-byte notification: $REV brings the readings and $SIF the
        // VIN.
        notify(gatt, s, m, ascii("\"$REV&V:96&R:1400&H:1234&O:160934\""), 240, new byte[0]);
        notify(gatt, s, m, ascii("\"$SIF&P:INT_2201&L:356938035643809&v:" + VIN + "\""), 240, new byte[0]);
        assertReadings(KMH96, KM160934, 1400, 1234);
    }

    /**
     * Service, TX and RX UUIDs shared by both models of this family.
     */
    private static final String LMU_S = "F3B3DC00-0451-1126-4029-BAB249EA4311", LMU_TX = "F3B3DC01-0451-1126-4029-BAB249EA4311", LMU_RX = "F3B3DC02-0451-1126-4029-BAB249EA4311";

    /**
     * Connects a unit of this family under the given name, checks its subscription and credit
     * write, then plays one ECM line.
     */
    private void lmu(String name) throws Exception {
        BluetoothGatt gatt = connect(device(name, "00:11:22:33:44:16"), svc(LMU_S, false, LMU_TX, LMU_RX));
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, chr(gatt, LMU_S, LMU_TX).getDescriptor(UUID.fromString(CCCD)).getValue());
        // The latest write is 0xFF 0xFF, the credits on RX.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xFF}, shadowOf(gatt).getLatestWrittenBytes());
        // 17-byte chunks, each behind the 3-byte head.
        notify(gatt, LMU_S, LMU_TX, ascii("|{1{" + VIN + "{160934000{2667{14000{24680\r\n"), 17, new byte[]{0, 1, 2});
        // The line's speed converts from 96.012 rather than 96, and the expected value is the
        // whole part of that conversion.
        assertReadings((int) (96.012 / Utils.MILES_TO_KM), KM160934, 1400, 1234);
    }

    /** LMU 3640: TX notify through the CCCD, then credits on RX; "{"-separated text lines after a 3-byte head. */
    @Test
    public void lmu3640() throws Exception {
        lmu("APOLLOELD3640-1");
    }

    /** LMU 3640M: the same unit protocol, subscribed through the CCCD too. */
    @Test
    public void lmu3640M() throws Exception {
        lmu("ELD3640M-1");
    }

    /** LMU 3640: a chunk that ends one line and begins the next; the next line is kept and read whole. */
    @Test
    public void lmu3640LineEndingInsideAChunk() throws Exception {
        BluetoothGatt gatt = connect(device("APOLLOELD3640-1", "00:11:22:33:44:16"), svc(LMU_S, false, LMU_TX, LMU_RX));
        // 60-byte chunks end the first line and cut the second; the second line's readings must
        // replace the first's.
        notify(gatt, LMU_S, LMU_TX, ascii("|{1{" + VIN + "{100000{200{1000{2\r\n|{1{" + VIN + "{160934000{2667{14000{24680\r\n"), 60, new byte[]{0, 1, 2});
        assertReadings((int) (96.012 / Utils.MILES_TO_KM), KM160934, 1400, 1234);
    }

    /** Raven through the SDK stand-in: live records and VIN handed to the driver's callbacks. */
    @Test
    public void raven() throws Exception {
        // Connecting by this name stores it in the ELD record without any GATT being played.
        BluetoothConnectionManager.getInstance().connectDevice(device("Raven-77", "00:11:22:33:44:17"));
        assertEquals("Raven-77", EldBL.GetELD().getDeviceName());
        RavenSdkDriver raven = RavenSdkDriver.getInstance();
        // A live record handed straight to the SDK callback; its speed is expected as the whole
        // part of KMH96.
        raven.onLiveRecord(new RavenELDRecord(74040.0, 160934.0, 1400, 96));
        raven.onVinUpdated(VIN);
        // The firmware version the SDK reports becomes the connection manager's.
        raven.onRavenFirmwareVersionUpdated("3.2.1");
        assertReadings((int) KMH96, KM160934, 1400, 1234);
        assertEquals("3.2.1", BluetoothConnectionManager.getInstance().getFirmwareVersion());
    }

    /** SunTech over USB through the SDK stand-in: the connection's listener gets a type-1 report. */
    @Test
    public void sunTech() throws Exception {
        STDriver st = STDriver.getInstance();
        st.connectDevice();
        // The connection's private listener, taken by reflection to play the USB side.
        IUsbConnection.MessageListener l = (IUsbConnection.MessageListener) get(st, "mMessageListener");
        l.onConnectionSuccess();
        assertTrue(st.isConnected());
        // A type-1 report carrying RPM, engine hours, speed, odometer and the VIN.
        l.onStatusMessageReceived(new ReportMessage(1, 1400, 1234, 96, 160934, VIN));
        assertReadings(KMH96, KM160934, 1400, 1234);
        // Disconnecting clears the connected state.
        st.disconnectDevice();
        assertFalse(st.isConnected());
    }
}
