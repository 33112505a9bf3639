/*
 * Manages the single Bluetooth link between the app and one vehicle device, whose name and address
 * are stored on the ELD record held by MySingleton. A device's advertised name is mapped to a
 * Core.BTDeviceType by prefix, and that type selects which driver class handles connect,
 * disconnect, connection checks, fault codes and firmware calls. Discovery runs as a timed BLE
 * scan followed by classic discovery. Results, adapter changes, bonding and ACL link events reach
 * registered IBluetoothListener objects through one broadcast receiver, which also starts a
 * connection when the stored address is found. The cached name, address and device are static and
 * shared by every method, so changing the stored device through connectDevice or disconnectDevice
 * changes what all later dispatches target.
 */
package ecm.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import bussinessLogic.EldBL;

import com.google.gson.Gson;

import ecm.processors.ak.AKGattBluetooth;
import ecm.processors.atbs.ATBSBluetoothClassicUtil;
import ecm.processors.ax.AXBluetoothUtil;
import ecm.processors.ax.AXGattBluetooth;
import ecm.processors.ax.ax11.AX11GattBluetooth;
import ecm.processors.bluelink.BlueLinkGattBluetooth;
import ecm.processors.eld4u.ELD4UGattBluetooth;
import ecm.processors.geometris.GeometrisGattBluetooth;
import ecm.processors.gnx.GNXGattBluetooth;
import ecm.processors.gx6.GX6GattBluetooth;
import ecm.processors.harpbt.HarpBTGattBluetooth;
import ecm.processors.harpbt.Xirgo2500GattBluetooth;
import ecm.processors.inhandble.InhandBLEGattBluetooth;
import ecm.processors.intangles.IntanglesBLEGattBluetooth;
import ecm.processors.iosix.IOSIXSdkDriver;
import ecm.processors.kt.KTBluetoothUtil;
import ecm.processors.laird.LairdBluetoothUtil;
import ecm.processors.lmu.LMUBluetoothUtil;
import ecm.processors.lmu.lmu3640.LMU3640GattBluetooth;
import ecm.processors.lmu.lmu3640M.LMU3640MGattBluetooth;
import ecm.processors.pt.PTSdkDriver;
import ecm.processors.raven.RavenSdkDriver;
import ecm.processors.starlink.StarLinkGattBluetoothUtil;
import ecm.processors.syrus.SyrusGattBluetoothUtil;
import ecm.processors.teltonika.TeltonikaBluetoothClassicUtil;
import ecm.processors.vna.VNABluetoothUtil;
import ecm.processors.vna.VNAGattBluetoothUtil;

import java.util.ArrayList;
import java.util.List;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Obtained through getInstance; the device identity fields below are static, while discovery and
 * listener state live on that one instance.
 */
public class BluetoothConnectionManager {
    private static final String TAG = BluetoothConnectionManager.class.getSimpleName();
    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static BluetoothConnectionManager bluetoothConnectionManager;
    /**
     * Cached handle for the stored device. getDevice fills it from deviceAddress on demand,
     * ACTION_FOUND overwrites it with the found object, and disconnectDevice clears it to null.
     */
    private static BluetoothDevice deviceInfo;
    /**
     * Cache of the stored device address, loaded from the ELD record the first time it is empty
     * and written by setDeviceAddress; getDevice, the receiver's address matches and
     * reconnectDevice all read it through getDeviceAddress.
     */
    private static String deviceAddress = "";
    /**
     * Cache of the stored device name. Every type dispatch that passes an empty or null name to
     * getDeviceType falls back to this value, so it decides which driver handles each call.
     */
    private static String deviceName = "";
    private static final BluetoothAdapter bluetoothAdapter;
    /**
     * Devices already reported to listeners in the current discovery round; it is used to skip
     * repeats and is emptied by startDiscovery.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();
    /**
     * Registered observers, notified in registration order from the receiver and the BLE scan
     * callback.
     */
    private final ArrayList<IBluetoothListener> listeners = new ArrayList<>();
    /**
     * Counts reconnectDevice calls; a real reconnect attempt is made only when it reaches 4, after
     * which it restarts from 0.
     */
    private int attemptsToReconnect;
    /**
     * Timestamp in milliseconds of the last throttled event in the BLE scan callback's rejection
     * path.
     */
    private static long logTimeCheck2 = 0;
    /**
     * Timestamp in milliseconds of the last "discovering cancelled" log, used to emit that log at
     * most once every 5 seconds.
     */
    private static long logTimeCheck = 0;
    /**
     * Shared by every branch of isDeviceConnected to limit its logging to roughly once every 30
     * seconds.
     */
    private static long lastLogOutputBatteryLevelCheck = 0;
    /**
     * Limits the isDeviceUpgradeable log to once every 5 seconds; 0 means nothing has been logged
     * yet.
     */
    private static long lastLogOutputDeviceUpgradeableCheck = 0;
    /**
     * Limits the deviceSupportsDTC log to once every 5 seconds; 0 means nothing has been logged
     * yet.
     */
    private static long lastLogOutputDeviceSupportsDTCCheck = 0;

    /**
     * Length of one BLE scan in milliseconds (10 seconds) before stopLeScan ends it and hands over
     * to classic discovery.
     */
    private static final long SCAN_PERIOD = 10000;
    /**
     * Computed once when the instance is built, after the static block has set bluetoothAdapter,
     * and null when there is no adapter; scanLeDevice checks it for null before scanning.
     */
    private final BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter != null ? bluetoothAdapter.getBluetoothLeScanner() : null;
    /**
     * True while a BLE scan or classic discovery is in progress; set by scanLeDevice and the
     * DISCOVERY_STARTED broadcast, and cleared by stopLeScan, cancelDiscovery and
     * DISCOVERY_FINISHED.
     */
    private boolean scanningLE;
    /**
     * Bound to the main looper so the delayed stopLeScan runs on the main thread; cancelDiscovery
     * removes its pending messages.
     */
    private final Handler scanHandler = new Handler(Looper.getMainLooper());

    static {
        // getDefaultAdapter returns null on hardware without Bluetooth, which is why most adapter
        // uses below are guarded by a null check.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /*
     * Receiver for Bluetooth adapter and device broadcasts
     */
    public final BroadcastReceiver bluetoothListenerReceiver = new BroadcastReceiver() {
        // Handles every adapter and device broadcast this object is registered for, filters each
        // one down to usable devices, and forwards it to the listeners.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A found device must carry a non-empty address and name; a nameless device is dropped
            // here even if its address matches the stored one.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (btDevice == null) {
                    ApolloLogger.getInstance().d(TAG, "btDevice is null");
                    return;
                } else if (btDevice.getAddress() == null || btDevice.getAddress().isEmpty()) {
                    ApolloLogger.getInstance().d(TAG, "btDevice empty or invalid address");
                    return;
                } else if (btDevice.getName() == null || btDevice.getName().isEmpty()) {
                    ApolloLogger.getInstance().d(TAG, "btDevice name empty or invalid");
                    return;
                }
                // When the found address equals the stored one, this device becomes deviceInfo and
                // a connection is started, so an address kept from an earlier session is enough to
                // reconnect once discovery sees the device again.
                String eldDeviceAddress = getDeviceAddress();
                String btDeviceAddress = btDevice.getAddress();
                ApolloLogger.getInstance().d(TAG, "eldDeviceAddress: " + eldDeviceAddress + " btDeviceAddress: " + btDeviceAddress);
                if (btDeviceAddress.equals(eldDeviceAddress)) {
                    deviceInfo = btDevice;
                    ApolloLogger.getInstance().d(TAG, "Trying to connect to device: " + new Gson().toJson(deviceInfo));
                    // Posting to the main looper defers connectDevice to a later message, so the
                    // type filter and listener notification below finish first for this broadcast.
                    Handler handler = new Handler(MyApplication.GetAppContext().getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            connectDevice(btDevice);
                        }
                    });
                }

                // Only recognised types are reported, and TELTONIKA only over the classic
                // transport. For example, a device named "AX11-7" with an LE type passes, while an
                // unnamed prefix resolves to UNKNOWN and is not reported.
                Core.BTDeviceType deviceType = getDeviceType(btDevice.getName());
                if (deviceType == Core.BTDeviceType.UNKNOWN || (deviceType == Core.BTDeviceType.TELTONIKA && btDevice.getType() != BluetoothDevice.DEVICE_TYPE_CLASSIC)) {
                    return;
                }

                // BluetoothDevice equality is by address, so the same device found again during
                // one round is reported only once.
                if (devices.contains(btDevice)) {
                    return;
                }
                devices.add(btDevice);
                for (IBluetoothListener listener : listeners) {
                    listener.onDeviceFound(btDevice);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // Classic discovery sets the same flag as a BLE scan, so isDiscovering and
                // scanLeDevice treat both as one running discovery.
                scanningLE = true;
                for (IBluetoothListener listener : listeners) {
                    listener.onDiscoveryStarted();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                scanningLE = false;
                for (IBluetoothListener listener : listeners) {
                    listener.onDiscoveryFinished();
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra yields BluetoothAdapter.ERROR, which matches neither off state
                // and is passed on to listeners unchanged.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                // Drivers are closed as soon as the adapter starts turning off, before listeners
                // hear of the change.
                if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_TURNING_OFF) {
                    closeGattBluetooth();
                }
                for (IBluetoothListener listener : listeners) {
                    listener.onAdapterStateChanged(state);
                }
            } else if (BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) {
                BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (btDevice == null) {
                    return;
                }
                if (btDevice.getAddress() == null ||
                        btDevice.getAddress().isEmpty() ||
                        btDevice.getName() == null ||
                        btDevice.getName().isEmpty()) {
                    return;
                }
                // The new name comes from EXTRA_NAME rather than from btDevice.getName(), and
                // getStringExtra yields null if the extra is absent.
                String name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                for (IBluetoothListener listener : listeners) {
                    listener.onNameChanged(btDevice, name);
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (btDevice == null) {
                    return;
                }
                if (btDevice.getAddress() == null ||
                        btDevice.getAddress().isEmpty() ||
                        btDevice.getName() == null ||
                        btDevice.getName().isEmpty()) {
                    return;
                }
                // -1 stands for a missing extra; only BOND_NONE and BOND_BONDED reach listeners,
                // so BOND_BONDING and -1 are ignored.
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                for (IBluetoothListener listener : listeners) {
                    switch (state) {
                        case BluetoothDevice.BOND_NONE:
                            listener.onDeviceUnbonded(btDevice);
                            break;
                        case BluetoothDevice.BOND_BONDED:
                            listener.onDeviceBonded(btDevice);
                            break;
                    }
                }
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                ApolloLogger.getInstance().i("BT", "android.bluetooth.device.action.ACL_CONNECTED");
                // The connection-state broadcast and both saved flags happen for an ACL connect
                // from any device, before the null, name and address filters below.
                broadcastBluetoothConnectionState(true, context);
                // Both flags are stored as strings "true" through Utils.SaveKey for other parts of
                // the app to read after a new link comes up.
                Utils.SaveKey("shouldCaptureFirstOdometerValueJustAfterConnection", String.valueOf(true));
                Utils.SaveKey("isMalfunctionCheckActive", String.valueOf(true));
                if (btDevice == null) {
                    return;
                }
                if (btDevice.getAddress() == null ||
                        btDevice.getAddress().isEmpty() ||
                        btDevice.getName() == null ||
                        btDevice.getName().isEmpty()) {
                    return;
                }
                // Driver hand-off and listener notification are limited to the stored device's
                // address.
                if (!btDevice.getAddress().equals(getDeviceAddress())) {
                    return;
                }

                // Only two classic-transport types need this hand-off on ACL connect: VNA when the
                // device is classic, and ATBS when it is classic or dual; both also require the
                // device to be bonded. Other types are handled by their drivers, and the link
                // event is only passed to listeners.
                Core.BTDeviceType deviceType = getDeviceType(btDevice.getName());
                if (deviceType == Core.BTDeviceType.VNA && btDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC && btDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                    VNABluetoothUtil.onDeviceConnected(btDevice);
                } else if (deviceType == Core.BTDeviceType.ATBS && (btDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC || btDevice.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) && btDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                    ATBSBluetoothClassicUtil.onDeviceConnected(btDevice);
                }

                for (IBluetoothListener listener : listeners) {
                    listener.onDeviceConnected(btDevice);
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                ApolloLogger.getInstance().i("BT", "android.bluetooth.device.action.ACL_DISCONNECTED");

                // The last odometer snapshot is copied into its own key on every ACL disconnect,
                // before any device filtering, so the value read just before the link dropped is
                // kept.
                String odometerSnapshot = Utils.GetValue("odometerSnapshot");
                ApolloLogger.getInstance().i("ECM_STATUS", "ECM DISCONNECTED. Last read odometer: " + odometerSnapshot);
                Utils.SaveKey("odometerSnapshotJustBeforeDisconnection", odometerSnapshot);

                // Listeners of the app-wide broadcast learn of the drop even for devices other
                // than the stored one; the steps below apply to the stored device only.
                broadcastBluetoothConnectionState(false, context);
                if (btDevice == null) {
                    return;
                }
                if (btDevice.getAddress() == null ||
                        btDevice.getAddress().isEmpty()) {
                    return;
                }
                if (!btDevice.getAddress().equals(getDeviceAddress())) {
                    return;
                }
                // The stored device's driver is closed before listeners are told it disconnected.
                closeDevice();
                for (IBluetoothListener listener : listeners) {
                    listener.onDeviceDisconnected(btDevice);
                }
            }
        }
    };

    /**
     * Sends the app-wide "actionBluetoothECMConnectionStateChanged" intent with connectionType
     * "bluetoothConnection" and the boolean state under the key "bluetoothConnection".
     */
    private static void broadcastBluetoothConnectionState(boolean connectionStatus, Context context) {
        Intent intent = new Intent("actionBluetoothECMConnectionStateChanged");
        intent.putExtra("connectionType", "bluetoothConnection");
        intent.putExtra("bluetoothConnection", connectionStatus);
        context.sendBroadcast(intent);
    }

    /**
     * Creates the instance on first call and preloads the name, address and device caches from the
     * ELD record. Any exception is reported, and the current field value is returned either way,
     * so callers receive the existing instance on later calls.
     */
    public static BluetoothConnectionManager getInstance() {
        try {
            if (bluetoothConnectionManager == null) {
                bluetoothConnectionManager = new BluetoothConnectionManager();
                // deviceInfo is reset so getDevice, called just below, resolves the handle from
                // the freshly loaded address.
                deviceInfo = null;
                bluetoothConnectionManager.attemptsToReconnect = 0;
                getDeviceName();
                getDeviceAddress();
                getDevice();
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getInstance(): ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
        return bluetoothConnectionManager;
    }

    /**
     * Returns the cached device or, if none, builds one from the stored address. With no stored
     * address it returns null, and an address the adapter rejects is reported and also leaves
     * null. Most operations return early on that null.
     */
    public static BluetoothDevice getDevice() {
        if (deviceInfo == null) {
            String address = getDeviceAddress();
            if (address != null && !address.isEmpty()) {
                try {
                    // getRemoteDevice only wraps the address in a handle; it does not check that
                    // the device is in range or connected.
                    deviceInfo = bluetoothAdapter.getRemoteDevice(address);
                } catch (Exception ex) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".getDevice(" + address + "): ", ex.getMessage());
                    ApolloLogger.getInstance().e(TAG, "Exception", ex);
                }
            }
        }
        return deviceInfo;
    }

    /**
     * Maps a name prefix to a device type, with a null or empty argument falling back to the
     * stored name. Checks run in order and the first match wins, so a longer prefix must stay
     * ahead of any shorter one it begins with. For example, "AX11-5" is AX11, not AX, and "PT40X"
     * is PT40, not PT. Anything unmatched, or any exception, gives UNKNOWN, so the result is never
     * null.
     */
    public static Core.BTDeviceType getDeviceType(String deviceName) {
        try {
            if (deviceName == null || deviceName.isEmpty()) {
                deviceName = getDeviceName();
            }
            if (deviceName == null || deviceName.isEmpty()) {
                return Core.BTDeviceType.UNKNOWN;
            }

            if (deviceName.startsWith("AX11")) {
                return Core.BTDeviceType.AX11;
            } else if (deviceName.startsWith("AX") || deviceName.startsWith("BT_BLE")) {
                return Core.BTDeviceType.AX;
            } else if (deviceName.startsWith("BT")) {
                return Core.BTDeviceType.ATBS;
            } else if (deviceName.startsWith("RNBT") || deviceName.startsWith("VNA")) {
                return Core.BTDeviceType.VNA;
            } else if (deviceName.startsWith("StarLink")) {
                return Core.BTDeviceType.STARTLINK;
            } else if (deviceName.startsWith("GENX")) {
                return Core.BTDeviceType.GNX;
            } else if (deviceName.startsWith("PT40")) {
                return Core.BTDeviceType.PT40;
            } else if (deviceName.startsWith("PT") || deviceName.startsWith("HOS-Reporter")) {
                return Core.BTDeviceType.PT;
            } else if (deviceName.startsWith("ELD3640M") || deviceName.startsWith("3640")) {
                return Core.BTDeviceType.LMU3640M;
            } else if (deviceName.startsWith("APOLLOELD3640") || deviceName.startsWith("ELD3640")) {
                return Core.BTDeviceType.LMU3640;
            } else if (deviceName.startsWith("LMU") || deviceName.startsWith("ApolloELD")) {
                return Core.BTDeviceType.LMU;
            } else if (deviceName.startsWith("TR")) {
                return Core.BTDeviceType.LAIRD;
            } else if (deviceName.startsWith("Syrus")) {
                return Core.BTDeviceType.SYRUS;
            } else if (deviceName.startsWith("IOSiX")) {
                return Core.BTDeviceType.IOSIX;
            } else if (deviceName.startsWith("FM3001")) {
                return Core.BTDeviceType.TELTONIKA;
            } else if (deviceName.startsWith("AK")) {
                return Core.BTDeviceType.AK;
            } else if (deviceName.startsWith("BlueLink")) {
                return Core.BTDeviceType.BLUE_LINK;
            } else if (deviceName.startsWith("WQ")) {
                return Core.BTDeviceType.GEOMETRIS;
            } else if (deviceName.startsWith("ELD4U")) {
                return Core.BTDeviceType.ELD4U;
            } else if (deviceName.startsWith("HarpBT")) {
                return Core.BTDeviceType.HARPBT_XIRGO_6300;
            } else if (deviceName.startsWith("ELD ")) {
                return Core.BTDeviceType.XIRGO_2500;
            } else if (deviceName.startsWith("Raven")) {
                return Core.BTDeviceType.RAVEN;
            } else if (deviceName.startsWith("GX6")) {
                return Core.BTDeviceType.GX6;
            } else if (deviceName.startsWith("InhandBLE")) {
                return Core.BTDeviceType.InhandBLE;
            } else if (deviceName.startsWith("INT_") || deviceName.startsWith("IT30")) {
                return Core.BTDeviceType.Intangles;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getDeviceType(" + deviceName + "): ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
        return Core.BTDeviceType.UNKNOWN;
    }

    /**
     * Loads the address from the ELD record only while the cache is null or empty. Any exception
     * during the lookup is swallowed silently and the current cache is returned.
     */
    private static String getDeviceAddress() {
        try {
            if (deviceAddress == null || deviceAddress.isEmpty()) {
                deviceAddress = MySingleton.getInstance().getEld().getDeviceAddress();
            }
        } catch (Exception ex) {
        }
        return deviceAddress;
    }

    /**
     * Like getDeviceAddress but with exceptions reported. If the ELD record is absent, an empty
     * string is returned without touching the cache.
     */
    private static String getDeviceName() {
        try {
            if (MySingleton.getInstance().getEld() == null) {
                return "";
            }
            if (deviceName == null || deviceName.isEmpty()) {
                deviceName = MySingleton.getInstance().getEld().getDeviceName();
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getDeviceName(" + deviceName + "): ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
        return deviceName;
    }

    /**
     * Closes the driver when the adapter goes off. Unlike closeDevice, it covers a smaller set of
     * types and does not branch on transport: VNA always goes through VNAGattBluetoothUtil and AX
     * through AXGattBluetooth. Types with no branch are left untouched.
     */
    public static void closeGattBluetooth() {
        try {
            BluetoothDevice device = getDevice();
            if (device == null) {
                ApolloLogger.getInstance().i(TAG, "closeGattBluetooth() null device");
                return;
            }

            // The type comes from the stored name, not from device.getName(); the device lookup
            // only serves as a guard that something is stored.
            Core.BTDeviceType deviceType = getDeviceType(getDeviceName());
            if (deviceType == Core.BTDeviceType.AK) {
                AKGattBluetooth.disconnectDevice();
                ApolloLogger.getInstance().i(TAG, "AKGattBluetooth.disconnectDevice() 2");
            } else if (deviceType == Core.BTDeviceType.ATBS) {
                ATBSBluetoothClassicUtil.disconnectDevice();
                ApolloLogger.getInstance().i(TAG, "ATBSBluetoothClassicUtil.disconnectDevice() 2");
            } else if (deviceType == Core.BTDeviceType.AX) {
                AXGattBluetooth.getInstance().disconnect();
                ApolloLogger.getInstance().i(TAG, "AXGattBluetooth.disconnectDevice() 2");
            } else if (deviceType == Core.BTDeviceType.AX11) {
                AX11GattBluetooth.getInstance().disconnectDevice();
                ApolloLogger.getInstance().i(TAG, "AX11GattBluetooth.disconnectDevice() 2");
            } else if (deviceType == Core.BTDeviceType.BLUE_LINK) {
                BlueLinkGattBluetooth.getInstance().disconnect();
                ApolloLogger.getInstance().i(TAG, "BlueLinkGattBluetooth.disconnectDevice() 2");
            } else if (deviceType == Core.BTDeviceType.ELD4U) {
                ELD4UGattBluetooth.getInstance().disconnect();
                ApolloLogger.getInstance().i(TAG, "ELD4UGattBluetooth.disconnectDevice() 2");
            } else if (deviceType == Core.BTDeviceType.GEOMETRIS) {
                GeometrisGattBluetooth.getInstance().disconnect();
                ApolloLogger.getInstance().i(TAG, "GeometrisGattBluetooth.disconnectDevice() 2");
            } else if (deviceType == Core.BTDeviceType.GNX) {
                GNXGattBluetooth.getInstance().disconnect();
                ApolloLogger.getInstance().i(TAG, "GNXGattBluetooth.disconnectDevice() 2");
            } else if (deviceType == Core.BTDeviceType.GX6) {
                GX6GattBluetooth.getInstance().disconnect();
                ApolloLogger.getInstance().i(TAG, "GX6GattBluetooth.disconnectDevice() 2");
            } else if (deviceType == Core.BTDeviceType.HARPBT_XIRGO_6300) {
                HarpBTGattBluetooth.getInstance().disconnect();
                ApolloLogger.getInstance().i(TAG, "HarpBTGattBluetooth.disconnectDevice() 2");
            } else if (deviceType == Core.BTDeviceType.XIRGO_2500) {
                Xirgo2500GattBluetooth.getInstance().disconnect();
                ApolloLogger.getInstance().i(TAG, "Xirgo2500GattBluetooth.disconnectDevice() 2");
            } else if (deviceType == Core.BTDeviceType.LMU3640) {
                LMU3640GattBluetooth.getInstance().disconnect();
                ApolloLogger.getInstance().i(TAG, "LMU3640GattBluetooth.disconnectDevice() 2");
            } else if (deviceType == Core.BTDeviceType.LMU3640M) {
                LMU3640MGattBluetooth.getInstance().disconnect();
                ApolloLogger.getInstance().i(TAG, "LMU3640MGattBluetooth.disconnectDevice() 2");
            } else if (deviceType == Core.BTDeviceType.VNA) {
                VNAGattBluetoothUtil.disconnectDevice();
                ApolloLogger.getInstance().i(TAG, "VNAGattBluetoothUtil.disconnectDevice() 2");
            } else if (deviceType == Core.BTDeviceType.InhandBLE) {
                InhandBLEGattBluetooth.getInstance().disconnect();
                ApolloLogger.getInstance().i(TAG, "InhandBLEGattBluetooth.disconnectDevice() 2");
            } else if (deviceType == Core.BTDeviceType.Intangles) {
                IntanglesBLEGattBluetooth.getInstance().disconnect();
                ApolloLogger.getInstance().i(TAG, "IntanglesBLEGattBluetooth.disconnectDevice() 2");
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".closeDevice:", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Reports true if either classic discovery is running on the adapter or the scanningLE flag is
     * set, so a BLE scan counts as discovering too.
     */
    public final boolean isDiscovering() {
        boolean isDiscovering = false;
        if ((bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) || scanningLE) {
            isDiscovering = true;
        }
        ApolloLogger.getInstance().d(TAG, "Bluetooth isDiscovering status: " + (isDiscovering ? "true" : "false"));
        return isDiscovering;
    }

    /**
     * Runs SCAN_PERIOD after scanLeDevice starts. It ends the BLE scan and then starts classic
     * discovery, so one startDiscovery call gives a 10-second BLE pass followed by a classic pass.
     */
    private void stopLeScan() {

        try {
            // Only NullPointerException is caught here, so other failures from stopScan propagate
            // to the handler.
            bluetoothLeScanner.stopScan(leScanCallback);
        }catch (NullPointerException ex) {
            ApolloLogger.getInstance().e(TAG, "Error stopping scan: " + ex.getMessage());
        }
        scanningLE = false;
        // Classic discovery results come back as ACTION_FOUND broadcasts to
        // bluetoothListenerReceiver, and its start and finish broadcasts set and clear scanningLE
        // again.
        bluetoothAdapter.startDiscovery();
    }

    /**
     * Starts one BLE scan unless any discovery is already running or Bluetooth is unusable. The
     * stop timer is posted before the scan starts, so every started scan has a pending stopLeScan
     * unless cancelDiscovery removes it.
     */
    private void scanLeDevice() {

        if (isDiscovering()) {
            return;
        }
        //  Ensure bluetooth is enabled and scanner is available
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled() || bluetoothLeScanner == null) {
            ApolloLogger.getInstance().e(TAG, "Bluetooth not available. Cannot scan.");
            return;
        }
        // Stops scanning after a preset scan period.
        scanHandler.postDelayed(()->this.stopLeScan(), SCAN_PERIOD);

        // The flag is set before startScan so an isDiscovering call during the scan already
        // reports true.
        scanningLE = true;
        bluetoothLeScanner.startScan(leScanCallback);
        ApolloLogger.getInstance().d(TAG, "Bluetooth scanning started");
    }

    private final ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            ApolloLogger.getInstance().i(TAG, "BLE error: "+ errorCode);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice btDevice = result.getDevice();
            String name = btDevice.getName();
            String address = btDevice.getAddress();
            // Results without a name or address are dropped; the timestamp is refreshed at most
            // once every 5 seconds.
            if(address == null || address.isEmpty() ||
                    name == null || name.isEmpty()){
                long tsLong = System.currentTimeMillis();
                if (tsLong - logTimeCheck2 > 5000) {
                    logTimeCheck2 = tsLong;
                }
                return;
            }
            // Unknown prefixes, and TELTONIKA devices that are not classic, are rejected as in the
            // broadcast receiver.
            Core.BTDeviceType deviceType = getDeviceType(btDevice.getName());
            if (deviceType == Core.BTDeviceType.UNKNOWN || (deviceType == Core.BTDeviceType.TELTONIKA && btDevice.getType() != BluetoothDevice.DEVICE_TYPE_CLASSIC)) {
                ApolloLogger.getInstance().d(TAG, "Returning on deviceType == Core.BTDeviceType.UNKNOWN || (deviceType == Core.BTDeviceType.TELTONIKA && btDevice.getType() != 1) " + (deviceType == Core.BTDeviceType.UNKNOWN) + " " + (deviceType == Core.BTDeviceType.TELTONIKA && btDevice.getType() != BluetoothDevice.DEVICE_TYPE_CLASSIC));
                return;
            }

            if (devices.contains(btDevice)) {
                ApolloLogger.getInstance().d(TAG, "Returning on devices already contains:" + new Gson().toJson(btDevice));
                return;
            }
            devices.add(btDevice);

            for (IBluetoothListener listener : listeners) {
                listener.onDeviceFound(btDevice);
            }
            ApolloLogger.getInstance().d(TAG, "Bluetooth device found: " + devices.size());
        }
    };

    /**
     * Reconnect path for ATBS only. It hands the stored device to
     * ATBSBluetoothClassicUtil.onDeviceConnected when nothing is connected, a device and non-empty
     * address are stored, and the stored name still maps to ATBS. Any failed condition makes it do
     * nothing.
     */
    private void checkATBSBluetoothClassicConnection(boolean deviceConnected, BluetoothDevice device, String deviceAddress) {
        try {
            boolean startConnecting = true;
            if (deviceConnected || device == null) {
                startConnecting = false;
            }
            if (deviceAddress == null || deviceAddress.isEmpty()) {
                startConnecting = false;
            }
            // getDeviceType("") resolves from the stored name, so this re-checks the current
            // stored type rather than trusting the caller.
            if (startConnecting && getDeviceType("") != Core.BTDeviceType.ATBS) {
                startConnecting = false;
            }
            if (startConnecting) {
                ATBSBluetoothClassicUtil.onDeviceConnected(device);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".checkATBSBluetoothClassicConnection(): ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Reconnect path for all non-ATBS types. After the same connected, device and address guards
     * as the ATBS path, it either restarts discovery, so the receiver's address match can
     * reconnect, or connects directly.
     */
    private void checkBluetoothDeviceConnection(boolean deviceConnected, BluetoothDevice device, String deviceAddress) {
        try {
            boolean startConnecting = true;
            if (deviceConnected || device == null) {
                startConnecting = false;
            }
            if (deviceAddress == null || deviceAddress.isEmpty()) {
                startConnecting = false;
            }
            if (!startConnecting) {
                ApolloLogger.getInstance().d(TAG, "checkBluetoothDeviceConnection failed: " + startConnecting);
                return;
            }

            // A null or empty device.getName() makes getDeviceType fall back to the stored name. A
            // nameless device therefore passes this check when a known name is stored, and then
            // takes the discovery branch below.
            Core.BTDeviceType deviceType = getDeviceType(device.getName());
            if (deviceType == Core.BTDeviceType.UNKNOWN) {
                startConnecting = false;
            }
            if (!startConnecting) {
                ApolloLogger.getInstance().d(TAG, "Known device check failed: " + startConnecting);
                return;
            }

            // GNX always reconnects through discovery, as does a device whose handle has no name
            // yet. In both cases ACTION_FOUND later matches the stored address and calls
            // connectDevice with a named device.
            if (deviceType == Core.BTDeviceType.GNX) {
                ApolloLogger.getInstance().d(TAG, "Starting device discovery");
                startDiscovery();
            } else if (device.getName() == null || device.getName().isEmpty()) {
                ApolloLogger.getInstance().d(TAG, "Starting device discovery");
                startDiscovery();
            } else {
                // Any other device is connected directly through its driver.
                connectDevice(device);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".checkBluetoothDeviceConnection(): ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Stops both kinds of discovery and clears the flag. Removing every pending main-looper
     * message on scanHandler also drops a queued stopLeScan, so classic discovery is not started
     * after the cancel.
     */
    public final void cancelDiscovery() {
        if (bluetoothAdapter != null) {
            scanHandler.removeCallbacksAndMessages(null);
            // stopScan is attempted only when the flag says a scan may be running and a scanner
            // exists, and its failure is logged rather than thrown.
            if (scanningLE && bluetoothLeScanner != null) {
                try {
                    bluetoothLeScanner.stopScan(leScanCallback);
                } catch (Exception ex) {
                    ApolloLogger.getInstance().e(TAG, "Error stopping scan: " + ex.getMessage());
                }
            }
            bluetoothAdapter.cancelDiscovery();
            scanningLE = false;
            long time = System.currentTimeMillis();
            // The "cancelled" log appears at most once every 5 seconds, while the cancel itself
            // runs on every call.
            if (time - logTimeCheck > 5000) {
                ApolloLogger.getInstance().d(TAG, "Bluetooth Discovering cancelled");
                logTimeCheck = time;
            }
        }
    }

    /**
     * Full per-type disconnect of the stored device, used on ACL disconnect and by
     * disconnectDevice. VNA and AX choose the classic or GATT driver by transport, and TELTONIKA
     * is closed only when classic. Nothing happens when no device is stored or its type is
     * UNKNOWN.
     */
    private void closeDevice() {
        try {
            BluetoothDevice device = getDevice();
            if (device == null) {
                return;
            }
            // The driver is chosen from the stored name, so this must run before disconnectDevice
            // clears the name.
            Core.BTDeviceType deviceType = getDeviceType(getDeviceName());
            if (deviceType == Core.BTDeviceType.UNKNOWN) {
                return;
            } else {
                if (deviceType == Core.BTDeviceType.ATBS) {
                    ATBSBluetoothClassicUtil.disconnectDevice();
                    ApolloLogger.getInstance().i(TAG, "ATBSBluetoothClassicUtil.disconnectDevice()");
                } else if (deviceType == Core.BTDeviceType.VNA) {
                    if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                        VNABluetoothUtil.disconnectDevice();
                        ApolloLogger.getInstance().i(TAG, "VNABluetoothUtil.disconnectDevice()");
                    } else {
                        VNAGattBluetoothUtil.disconnectDevice();
                        ApolloLogger.getInstance().i(TAG, "VNAGattBluetoothUtil.disconnectDevice()");
                    }
                } else if (deviceType == Core.BTDeviceType.STARTLINK) {
                    StarLinkGattBluetoothUtil.disconnectDevice();
                    ApolloLogger.getInstance().i(TAG, "StarLinkGattBluetoothUtil.disconnectDevice()");
                } else if (deviceType == Core.BTDeviceType.GNX) {
                    ApolloLogger.getInstance().i(TAG, "GNXGattBluetooth.disconnectDevice()");
                    GNXGattBluetooth.getInstance().disconnect();
                } else if (deviceType == Core.BTDeviceType.AX) {
                    if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                        AXBluetoothUtil.disconnectDevice();
                        ApolloLogger.getInstance().i(TAG, "AXBluetoothUtil.disconnectDevice()");
                    } else {
                        AXGattBluetooth.getInstance().disconnect();
                        ApolloLogger.getInstance().i(TAG, "AXGattBluetooth.disconnectDevice()");
                    }
                } else if (deviceType == Core.BTDeviceType.AX11) {
                    AX11GattBluetooth.getInstance().disconnectDevice();
                    ApolloLogger.getInstance().i(TAG, "AX11GattBluetooth.disconnectDevice()");
                } else if (deviceType == Core.BTDeviceType.PT || deviceType == Core.BTDeviceType.PT40) {
                    PTSdkDriver.getInstance().disconnectDevice();
                    ApolloLogger.getInstance().i(TAG, "PTSdkDriver.disconnectDevice()");
                } else if (deviceType == Core.BTDeviceType.LMU) {
                    LMUBluetoothUtil.disconnectDevice();
                    ApolloLogger.getInstance().i(TAG, "LMUBluetoothUtil.disconnectDevice()");
                } else if (deviceType == Core.BTDeviceType.LMU3640) {
                    LMU3640GattBluetooth.getInstance().disconnect();
                    ApolloLogger.getInstance().i(TAG, "LMU3640GattBluetooth.disconnectDevice()");
                } else if (deviceType == Core.BTDeviceType.LMU3640M) {
                    LMU3640MGattBluetooth.getInstance().disconnect();
                    ApolloLogger.getInstance().i(TAG, "LMU3640MGattBluetooth.disconnectDevice()");
                } else if (deviceType == Core.BTDeviceType.LAIRD) {
                    LairdBluetoothUtil.disconnectDevice();
                    ApolloLogger.getInstance().i(TAG, "StarLinkGattBluetoothUtil.disconnectDevice()");
                } else if (deviceType == Core.BTDeviceType.SYRUS) {
                    SyrusGattBluetoothUtil.disconnectDevice();
                    ApolloLogger.getInstance().i(TAG, "SyrusGattBluetoothUtil.disconnectDevice()");
                } else if (deviceType == Core.BTDeviceType.IOSIX) {
                    IOSIXSdkDriver.getInstance().disconnectDevice();
                    ApolloLogger.getInstance().i(TAG, "IOSIXSdkDriver.disconnectDevice()");
                } else if (deviceType == Core.BTDeviceType.TELTONIKA) {
                    if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                        TeltonikaBluetoothClassicUtil.disconnectDevice();
                        ApolloLogger.getInstance().i(TAG, "TeltonikaBluetoothClassicUtil.disconnectDevice()");
                    }
                } else if (deviceType == Core.BTDeviceType.AK) {
                    AKGattBluetooth.disconnectDevice();
                    ApolloLogger.getInstance().i(TAG, "AKGattBluetooth.disconnectDevice()");
                } else if (deviceType == Core.BTDeviceType.KT) {
                    KTBluetoothUtil.disconnectDevice();
                    ApolloLogger.getInstance().i(TAG, "KTBluetoothUtil.disconnectDevice()");
                } else if (deviceType == Core.BTDeviceType.BLUE_LINK) {
                    BlueLinkGattBluetooth.getInstance().disconnect();
                    ApolloLogger.getInstance().i(TAG, "BlueLinkGattBluetooth.disconnectDevice()");
                } else if (deviceType == Core.BTDeviceType.GEOMETRIS) {
                    GeometrisGattBluetooth.getInstance().disconnect();
                    ApolloLogger.getInstance().i(TAG, "GeometrisGattBluetooth.disconnectDevice()");
                } else if (deviceType == Core.BTDeviceType.ELD4U) {
                    ELD4UGattBluetooth.getInstance().disconnect();
                    ApolloLogger.getInstance().i(TAG, "ELD4UGattBluetooth.disconnectDevice()");
                } else if (deviceType == Core.BTDeviceType.HARPBT_XIRGO_6300) {
                    HarpBTGattBluetooth.getInstance().disconnect();
                    ApolloLogger.getInstance().i(TAG, "HarpBTGattBluetooth.disconnectDevice()");
                } else if (deviceType == Core.BTDeviceType.XIRGO_2500) {
                    Xirgo2500GattBluetooth.getInstance().disconnect();
                    ApolloLogger.getInstance().i(TAG, "Xirgo2500GattBluetooth.disconnectDevice()");
                } else if (deviceType == Core.BTDeviceType.RAVEN) {
                    RavenSdkDriver.getInstance().disconnectDevice();
                    ApolloLogger.getInstance().i(TAG, "RavenSdkDriver.disconnectDevice()");
                } else if (deviceType == Core.BTDeviceType.GX6) {
                    GX6GattBluetooth.getInstance().disconnect();
                    ApolloLogger.getInstance().i(TAG, "GX6GattBluetooth.disconnectDevice()");
                } else if (deviceType == Core.BTDeviceType.InhandBLE) {
                    InhandBLEGattBluetooth.getInstance().disconnect();
                    ApolloLogger.getInstance().i(TAG, "InhandBLEGattBluetooth.disconnectDevice()");
                } else if (deviceType == Core.BTDeviceType.Intangles) {
                    IntanglesBLEGattBluetooth.getInstance().disconnect();
                    ApolloLogger.getInstance().i(TAG, "IntanglesBLEGattBluetooth.disconnectDevice()");
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".closeDevice:", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Connects to the given device unless one is already connected. The device's name and address
     * are first persisted as the new stored device, and the driver is then chosen from that name.
     * If the name or address is missing, or the current stored device reports connected, it logs
     * and returns without changing anything.
     */
    public final void connectDevice(BluetoothDevice device) {
        try {
            // enableAdapter only requests that the adapter turn on; the connect attempt below
            // still proceeds in the same call.
            if (!isAdapterEnabled()) {
                enableAdapter();
            }
            if (device == null) {
                ApolloLogger.getInstance().d(TAG, "Null device found");
                return;
            }
            ApolloLogger.getInstance().d(TAG, "Trying to connect to device: " + new Gson().toJson(device));
            String deviceName = device.getName();
            String macAddress = device.getAddress();
            // isDeviceConnected checks the device stored before this call, so connecting to a new
            // device while the old one is still connected is refused.
            if (deviceName != null &&
                    !deviceName.isEmpty() &&
                    macAddress != null &&
                    !macAddress.isEmpty() &&
                    !isDeviceConnected()) {
                // Both values are cached and written to the ELD record before the driver is
                // called, so a later getDevice-based operation or reconnect targets this device
                // even if the connect attempt fails.
                setDeviceName(deviceName);
                setDeviceAddress(macAddress);
            } else {
                ApolloLogger.getInstance().i(TAG, "deviceName: " + deviceName + " macAddress: " + macAddress + " isDeviceConnected: " + isDeviceConnected());
                return;
            }
            // The stored name was just set to device.getName(), so this dispatch uses the new
            // device's type. For example, "BT_BLE_3" goes to AX: the classic driver if the device
            // is classic, otherwise AXGattBluetooth.
            Core.BTDeviceType deviceType = getDeviceType(getDeviceName());
            if (deviceType == Core.BTDeviceType.ATBS) {
                ATBSBluetoothClassicUtil.connectDevice(device.getAddress());
                ApolloLogger.getInstance().d(TAG, "ATBSBluetoothClassicUtil.connectDevice: " + device.getAddress());
            } else if (deviceType == Core.BTDeviceType.VNA) {
                if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                    VNABluetoothUtil.connectDevice(device.getAddress());
                    ApolloLogger.getInstance().d(TAG, "VNABluetoothUtil.connectDevice: " + device.getAddress());
                } else {
                    VNAGattBluetoothUtil.connectDevice(device.getAddress());
                    ApolloLogger.getInstance().d(TAG, "VNAGattBluetoothUtil.connectDevice: " + device.getAddress());
                }
            } else if (deviceType == Core.BTDeviceType.STARTLINK) {
                StarLinkGattBluetoothUtil.connectDevice(device.getAddress());
                ApolloLogger.getInstance().d(TAG, "StarLinkGattBluetoothUtil.connectDevice: " + device.getAddress());
            } else if (deviceType == Core.BTDeviceType.GNX) {
                GNXGattBluetooth.getInstance().connect(device);
                ApolloLogger.getInstance().d(TAG, "GNXGattBluetooth.connectDevice: " + device.getAddress());
            } else if (deviceType == Core.BTDeviceType.AX) {
                if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                    AXBluetoothUtil.connectDevice(device.getAddress());
                    ApolloLogger.getInstance().d(TAG, "AXBluetoothUtil.connectDevice: " + device.getAddress());
                } else {
                    AXGattBluetooth.getInstance().connect(device);
                    ApolloLogger.getInstance().d(TAG, "AXGattBluetooth.connectDevice: " + device.getAddress());
                }
            } else if (deviceType == Core.BTDeviceType.AX11) {
                AX11GattBluetooth.getInstance().connect(device);
                ApolloLogger.getInstance().d(TAG, "AX11GattBluetooth.connectDevice: " + device.getAddress());
            } else if (deviceType == Core.BTDeviceType.PT || deviceType == Core.BTDeviceType.PT40) {
                PTSdkDriver.getInstance().connectDevice(device);
                ApolloLogger.getInstance().d(TAG, "PTSdkDriver.connectDevice: " + device.getAddress());
            } else if (deviceType == Core.BTDeviceType.LMU) {
                LMUBluetoothUtil.connectDevice(device.getAddress());
                ApolloLogger.getInstance().d(TAG, "LMUBluetoothUtil.connectDevice: " + device.getAddress());
            } else if (deviceType == Core.BTDeviceType.LMU3640) {
                LMU3640GattBluetooth.getInstance().connect(device);
                ApolloLogger.getInstance().d(TAG, "LMU3640GattBluetooth.connectDevice: " + device.getAddress());
            } else if (deviceType == Core.BTDeviceType.LMU3640M) {
                LMU3640MGattBluetooth.getInstance().connect(device);
                ApolloLogger.getInstance().d(TAG, "LMU3640MGattBluetooth.connectDevice: " + device.getAddress());
            } else if (deviceType == Core.BTDeviceType.LAIRD) {
                LairdBluetoothUtil.connectDevice(device.getAddress());
                ApolloLogger.getInstance().d(TAG, "LairdBluetoothUtil.connectDevice: " + device.getAddress());
            } else if (deviceType == Core.BTDeviceType.SYRUS) {
                SyrusGattBluetoothUtil.connectDevice(device.getAddress());
                ApolloLogger.getInstance().d(TAG, "SyrusGattBluetoothUtil.connectDevice: " + device.getAddress());
            } else if (deviceType == Core.BTDeviceType.IOSIX) {
                IOSIXSdkDriver.getInstance().connectDevice(device);
                ApolloLogger.getInstance().d(TAG, "IOSIXSdkDriver.connectDevice: " + device.getAddress());
            } else if (deviceType == Core.BTDeviceType.TELTONIKA && device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                if (device.getType() != BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                    ApolloLogger.getInstance().d(TAG, "Unknown device. Can't reconnect : " + new Gson().toJson(device));
                    return;
                } else {
                    TeltonikaBluetoothClassicUtil.connectDevice(device.getAddress());
                    ApolloLogger.getInstance().d(TAG, "TeltonikaBluetoothClassicUtil.connectDevice: " + device.getAddress());
                }
            } else if (deviceType == Core.BTDeviceType.AK) {
                AKGattBluetooth.getInstance().connect(device);
                ApolloLogger.getInstance().d(TAG, "AKGattBluetooth.connectDevice: " + device.getAddress());
            } else if (deviceType == Core.BTDeviceType.KT) {
                KTBluetoothUtil.connectDevice(device.getAddress());
                ApolloLogger.getInstance().d(TAG, "KTBluetoothUtil.connectDevice: " + device.getAddress());
            } else if (deviceType == Core.BTDeviceType.BLUE_LINK) {
                BlueLinkGattBluetooth.getInstance().connect(device);
                ApolloLogger.getInstance().d(TAG, "BlueLinkGattBluetooth.connectDevice: " + device.getAddress());
            } else if (deviceType == Core.BTDeviceType.GEOMETRIS) {
                GeometrisGattBluetooth.getInstance().connect(device);
                ApolloLogger.getInstance().d(TAG, "GeometrisGattBluetooth.connectDevice: " + device.getAddress());
            } else if (deviceType == Core.BTDeviceType.ELD4U) {
                ELD4UGattBluetooth.getInstance().connect(device);
                ApolloLogger.getInstance().d(TAG, "ELD4UGattBluetooth.connectDevice: " + device.getAddress());
            } else if (deviceType == Core.BTDeviceType.HARPBT_XIRGO_6300) {
                HarpBTGattBluetooth.getInstance().connect(device);
                ApolloLogger.getInstance().d(TAG, "HarpBTGattBluetooth.connectDevice: " + device.getAddress());
            } else if (deviceType == Core.BTDeviceType.XIRGO_2500) {
                Xirgo2500GattBluetooth.getInstance().connect(device);
                ApolloLogger.getInstance().d(TAG, "Xirgo2500GattBluetooth.connectDevice: " + device.getAddress());
            } else if (deviceType == Core.BTDeviceType.RAVEN) {
                RavenSdkDriver.getInstance().connectDevice(device);
                ApolloLogger.getInstance().d(TAG, "RavenSdkDriver.connectDevice: " + device.getAddress());
            } else if (deviceType == Core.BTDeviceType.GX6) {
                GX6GattBluetooth.getInstance().connect(device);
                ApolloLogger.getInstance().d(TAG, "GX6GattBluetooth.connectDevice: " + device.getAddress());
            } else if (deviceType == Core.BTDeviceType.InhandBLE) {
                InhandBLEGattBluetooth.getInstance().connect(device);
                ApolloLogger.getInstance().d(TAG, "InhandBLEGattBluetooth.connectDevice: " + device.getAddress());
            } else if (deviceType == Core.BTDeviceType.Intangles) {
                IntanglesBLEGattBluetooth.getInstance().connect(device);
                ApolloLogger.getInstance().d(TAG, "IntanglesBLEGattBluetooth.connectDevice: " + device.getAddress());
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".connectDevice: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Closes the stored device's driver and resets the reconnect counter. With clearDeviceAddress
     * true, it also forgets the stored device in memory and in the persisted ELD record, so
     * getDevice returns null and reconnectDevice has nothing to target.
     */
    public final void disconnectDevice(boolean clearDeviceAddress) {
        try {
            attemptsToReconnect = 0;
            // Must run before the name is cleared, because closeDevice picks the driver from the
            // stored name.
            closeDevice();
            if (clearDeviceAddress) {
                deviceName = "";
                deviceAddress = "";
                MySingleton.getInstance().getEld().setDeviceName(deviceName);
                MySingleton.getInstance().getEld().setDeviceAddress(deviceAddress);
                EldBL.AddEld(MySingleton.getInstance().getEld());
            }
            // The handle is dropped in both cases. If the address was kept, the next getDevice
            // rebuilds the handle from it.
            deviceInfo = null;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".disconnectDevice(): ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Asks the adapter to turn on; no-op when the hardware has no adapter.
     */
    public final void enableAdapter() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.enable();
        }
    }

    /**
     * Asks the stored device's driver for fault codes. Only the types listed have a request;
     * others, and a call with no stored device, do nothing.
     */
    public void getDTCCodes() {
        if (getDevice() == null) {
            return;
        }

        // An empty argument makes getDeviceType use the stored name.
        Core.BTDeviceType deviceType = getDeviceType("");
        if (deviceType == Core.BTDeviceType.PT || deviceType == Core.BTDeviceType.PT40) {
            PTSdkDriver.getInstance().getDTCCodes();
            ApolloLogger.getInstance().i(TAG, "Fired PTSdkDriver DTC Code");
        } else if (deviceType == Core.BTDeviceType.IOSIX) {
            IOSIXSdkDriver.getInstance().getDTCCodes();
            ApolloLogger.getInstance().i(TAG, "Fired IOSIXSdkDriver DTC Code");
        } else if (deviceType == Core.BTDeviceType.AX) {
            AXGattBluetooth.getInstance().getDTCCodes();
            ApolloLogger.getInstance().i(TAG, "Fired AXGattBluetooth DTC Code");
        } else if (deviceType == Core.BTDeviceType.AX11) {
            AX11GattBluetooth.getInstance().getDTCCodes();
        } else if (deviceType == Core.BTDeviceType.GNX) {
            GNXGattBluetooth.getInstance().getDTCCodes();
            ApolloLogger.getInstance().i(TAG, "Fired GNXGattBluetooth DTC Code");
        }
        else if (deviceType == Core.BTDeviceType.Intangles) {
            IntanglesBLEGattBluetooth.getInstance().getDTCCodes();
            ApolloLogger.getInstance().i(TAG, "Fired IntanglesBLEGattBluetooth DTC Code");
        }
    }

    /**
     * Returns the firmware version for the three SDK-driven types and an empty string for every
     * other type or on an exception.
     */
    public String getFirmwareVersion() {
        try {
            Core.BTDeviceType deviceType = getDeviceType("");
            if (deviceType == Core.BTDeviceType.PT || deviceType == Core.BTDeviceType.PT40) {
                return PTSdkDriver.getInstance().getFirmwareVersion();
            } else if (deviceType == Core.BTDeviceType.IOSIX) {
                return IOSIXSdkDriver.getInstance().getFirmwareVersion();
            } else if (deviceType == Core.BTDeviceType.RAVEN) {
                return RavenSdkDriver.getInstance().getFirmwareVersion();
            }
        } catch (Exception ex) {
            ApolloLogger.getInstance().e(BluetoothConnectionManager.class.getSimpleName(), "Exception", ex);
        }
        return "";
    }

    /**
     * Returns an identifier for the stored device. PT and PT40 report the SDK's serial number
     * instead of the Bluetooth address, and an empty string is returned when no device is stored.
     */
    public String getMacAddress() {
        BluetoothDevice device = getDevice();
        if (device == null) {
            ApolloLogger.getInstance().i(TAG, "Empty macAddress");
            return "";
        }
        String macAddress;
        Core.BTDeviceType deviceType = getDeviceType("");
        if (deviceType == Core.BTDeviceType.PT || deviceType == Core.BTDeviceType.PT40) {
            macAddress = PTSdkDriver.getInstance().getSerialNumber();
        } else {
            macAddress = device.getAddress();
        }
        ApolloLogger.getInstance().i(TAG, "macAddress: " + macAddress);
        return macAddress;
    }

    /**
     * False both when the hardware has no adapter and when the adapter is off.
     */
    public final boolean isAdapterEnabled() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * True only for the six listed types, judged from the stored name. The log line is limited to
     * once every 5 seconds.
     */
    public boolean deviceSupportsDTC() {
        Core.BTDeviceType deviceType = getDeviceType(getDeviceName());
        boolean supports = (deviceType == Core.BTDeviceType.PT || deviceType == Core.BTDeviceType.PT40 || deviceType == Core.BTDeviceType.IOSIX || deviceType == Core.BTDeviceType.GNX || deviceType == Core.BTDeviceType.AX || deviceType == Core.BTDeviceType.AX11);

        if (lastLogOutputDeviceSupportsDTCCheck == 0 || (System.currentTimeMillis() - lastLogOutputDeviceSupportsDTCCheck > 5000)) {
            ApolloLogger.getInstance().i(TAG, "deviceSupportsDTC check: " + supports + " deviceType: " + deviceType.name());

            lastLogOutputDeviceSupportsDTCCheck = System.currentTimeMillis();
        }

        return supports;
    }

    /**
     * Asks the stored device's driver whether it is connected, using the same type and transport
     * split as connectDevice. It returns false when no device is stored, when the type is UNKNOWN,
     * for a TELTONIKA device that is not classic, or on an exception.
     */
    public final boolean isDeviceConnected() {

        int batteryLevel = Utils.BatteryLevel();

        // This battery-level log does not update the timestamp itself; the per-type log below or
        // the fall-through at the end does.
        if (lastLogOutputBatteryLevelCheck == 0 || (System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000)) {
            ApolloLogger.getInstance().d(TAG, "Battery Level: " + batteryLevel);
        }

        try {
            BluetoothDevice device = getDevice();
            if (device == null) {
                return false;
            }
            // The type comes from the stored name, so after connectDevice stores a new device this
            // check follows the new driver.
            Core.BTDeviceType deviceType = getDeviceType(getDeviceName());
            if (deviceType == null || deviceType == Core.BTDeviceType.UNKNOWN) {
                return false;
            } else {
                if (deviceType == Core.BTDeviceType.ATBS) {
                    if (lastLogOutputBatteryLevelCheck == 0 || (System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000)) {
                        ApolloLogger.getInstance().i(TAG, "ATBSBluetoothClassicUtil.isConnected(): " + ATBSBluetoothClassicUtil.isConnected());
                        lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                    }
                    return ATBSBluetoothClassicUtil.isConnected();
                } else if (deviceType == Core.BTDeviceType.VNA) {
                    if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                        if (lastLogOutputBatteryLevelCheck == 0 || (System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000)) {
                            ApolloLogger.getInstance().i(TAG, "VNABluetoothUtil.isConnected(): " + VNABluetoothUtil.isConnected());
                            lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                        }
                        return VNABluetoothUtil.isConnected();
                    } else {
                        if (lastLogOutputBatteryLevelCheck == 0 || (System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000)) {
                            ApolloLogger.getInstance().i(TAG, "VNAGattBluetoothUtil.isConnected(): " + VNAGattBluetoothUtil.isConnected());
                            lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                        }
                        return VNAGattBluetoothUtil.isConnected();
                    }
                } else if (deviceType == Core.BTDeviceType.STARTLINK) {
                    if (lastLogOutputBatteryLevelCheck == 0 || (System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000)) {
                        ApolloLogger.getInstance().i(TAG, "StarLinkGattBluetoothUtil.isConnected(): " + StarLinkGattBluetoothUtil.isConnected());
                        lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                    }
                    return StarLinkGattBluetoothUtil.isConnected();
                } else if (deviceType == Core.BTDeviceType.GNX) {
                    if (lastLogOutputBatteryLevelCheck == 0 || (System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000)) {
                        ApolloLogger.getInstance().i(TAG, "GNXGattBluetooth.isConnected(): " + GNXGattBluetooth.getInstance().isConnected());
                        lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                    }
                    return GNXGattBluetooth.getInstance().isConnected();
                } else if (deviceType == Core.BTDeviceType.AX) {
                    if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                        if (lastLogOutputBatteryLevelCheck == 0 || (System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000)) {
                            ApolloLogger.getInstance().i(TAG, "AXBluetoothUtil.isConnected(): " + AXBluetoothUtil.isConnected());
                            lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                        }
                        return AXBluetoothUtil.isConnected();
                    } else {
                        if (lastLogOutputBatteryLevelCheck == 0 || (System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000)) {
                            ApolloLogger.getInstance().i(TAG, "AXGattBluetooth.isConnected(): " + AXGattBluetooth.getInstance().isConnected());
                            lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                        }
                        return AXGattBluetooth.getInstance().isConnected();
                    }
                } else if (deviceType == Core.BTDeviceType.AX11) {
                    if (lastLogOutputBatteryLevelCheck == 0 || (System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000)) {
                        ApolloLogger.getInstance().i(TAG, "AX11GattBluetooth.isConnected(): " + AX11GattBluetooth.getInstance().isConnected());
                        lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                    }
                    return AX11GattBluetooth.getInstance().isConnected();
                } else if (deviceType == Core.BTDeviceType.PT || deviceType == Core.BTDeviceType.PT40) {
                    if (lastLogOutputBatteryLevelCheck == 0 || (System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000)) {
                        ApolloLogger.getInstance().i(TAG, "PTSdkDriver.isConnected(): " + PTSdkDriver.getInstance().isConnected());
                        lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                    }
                    return PTSdkDriver.getInstance().isConnected();
                } else if (deviceType == Core.BTDeviceType.LMU) {
                    if (lastLogOutputBatteryLevelCheck == 0 || (System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000)) {
                        ApolloLogger.getInstance().i(TAG, "LMUBluetoothUtil.isConnected(): " + LMUBluetoothUtil.isConnected());
                        lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                    }
                    return LMUBluetoothUtil.isConnected();
                } else if (deviceType == Core.BTDeviceType.LMU3640) {
                    if (lastLogOutputBatteryLevelCheck == 0 || (System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000)) {
                        ApolloLogger.getInstance().i(TAG, "LMU3640GattBluetooth.isConnected(): " + LMU3640GattBluetooth.getInstance().isConnected());
                        lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                    }
                    return LMU3640GattBluetooth.getInstance().isConnected();
                } else if (deviceType == Core.BTDeviceType.LMU3640M) {
                    if (lastLogOutputBatteryLevelCheck == 0 || (System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000)) {
                        ApolloLogger.getInstance().i(TAG, "LMU3640MGattBluetooth.isConnected(): " + LMU3640MGattBluetooth.getInstance().isConnected());
                        lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                    }
                    return LMU3640MGattBluetooth.getInstance().isConnected();
                } else if (deviceType == Core.BTDeviceType.LAIRD) {
                    if (lastLogOutputBatteryLevelCheck == 0 || (System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000)) {
                        ApolloLogger.getInstance().i(TAG, "LairdBluetoothUtil.isConnected(): " + LairdBluetoothUtil.isConnected());
                        lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                    }
                    return LairdBluetoothUtil.isConnected();
                } else if (deviceType == Core.BTDeviceType.SYRUS) {
                    if (lastLogOutputBatteryLevelCheck == 0 || (System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000)) {
                        ApolloLogger.getInstance().i(TAG, "SyrusGattBluetoothUtil.isConnected(): " + SyrusGattBluetoothUtil.isConnected());
                        lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                    }
                    return SyrusGattBluetoothUtil.isConnected();
                } else if (deviceType == Core.BTDeviceType.IOSIX) {
                    if (lastLogOutputBatteryLevelCheck == 0 || (System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000)) {
                        ApolloLogger.getInstance().i(TAG, "IOSIXSdkDriver.isConnected(): " + IOSIXSdkDriver.getInstance().isConnected());
                        lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                    }
                    return IOSIXSdkDriver.getInstance().isConnected();
                } else if (deviceType == Core.BTDeviceType.TELTONIKA) {
                    if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                        if (lastLogOutputBatteryLevelCheck == 0 || (System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000)) {
                            ApolloLogger.getInstance().i(TAG, "TeltonikaBluetoothClassicUtil.isConnected(): " + TeltonikaBluetoothClassicUtil.isConnected());
                            lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                        }
                        return TeltonikaBluetoothClassicUtil.isConnected();
                    }
                } else if (deviceType == Core.BTDeviceType.AK) {
                    if (lastLogOutputBatteryLevelCheck == 0 || (System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000)) {
                        ApolloLogger.getInstance().i(TAG, "AKGattBluetooth.isConnected(): " + AKGattBluetooth.getInstance().isConnected());
                        lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                    }
                    return AKGattBluetooth.getInstance().isConnected();
                } else if (deviceType == Core.BTDeviceType.KT) {
                    if (lastLogOutputBatteryLevelCheck == 0 || (System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000)) {
                        ApolloLogger.getInstance().i(TAG, "KTBluetoothUtil.isConnected(): " + KTBluetoothUtil.isConnected());
                        lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                    }
                    return KTBluetoothUtil.isConnected();
                } else if (deviceType == Core.BTDeviceType.BLUE_LINK) {
                    if (lastLogOutputBatteryLevelCheck == 0 || (System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000)) {
                        ApolloLogger.getInstance().i(TAG, "BlueLinkGattBluetooth.isConnected(): " + BlueLinkGattBluetooth.getInstance().isConnected());
                        lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                    }
                    return BlueLinkGattBluetooth.getInstance().isConnected();
                } else if (deviceType == Core.BTDeviceType.GEOMETRIS) {
                    if (lastLogOutputBatteryLevelCheck == 0 || (System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000)) {
                        ApolloLogger.getInstance().i(TAG, "GeometrisGattBluetooth.isConnected(): " + GeometrisGattBluetooth.getInstance().isConnected());
                        lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                    }
                    return GeometrisGattBluetooth.getInstance().isConnected();
                } else if (deviceType == Core.BTDeviceType.ELD4U) {
                    if (lastLogOutputBatteryLevelCheck == 0 || (System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000)) {
                        ApolloLogger.getInstance().i(TAG, "ELD4UGattBluetooth.isConnected(): " + ELD4UGattBluetooth.getInstance().isConnected());
                        lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                    }
                    return ELD4UGattBluetooth.getInstance().isConnected();
                } else if (deviceType == Core.BTDeviceType.HARPBT_XIRGO_6300) {
                    if (lastLogOutputBatteryLevelCheck == 0 || (System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000)) {
                        ApolloLogger.getInstance().i(TAG, "HarpBTGattBluetooth.isConnected(): " + HarpBTGattBluetooth.getInstance().isConnected());
                        lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                    }
                    return HarpBTGattBluetooth.getInstance().isConnected();
                } else if (deviceType == Core.BTDeviceType.XIRGO_2500) {
                    if (lastLogOutputBatteryLevelCheck == 0 || (System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000)) {
                        ApolloLogger.getInstance().i(TAG, "Xirgo2500GattBluetooth.isConnected(): " + Xirgo2500GattBluetooth.getInstance().isConnected());
                        lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                    }
                    return Xirgo2500GattBluetooth.getInstance().isConnected();
                } else if (deviceType == Core.BTDeviceType.RAVEN) {
                    if (lastLogOutputBatteryLevelCheck == 0 || (System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000)) {
                        ApolloLogger.getInstance().i(TAG, "RavenSdkDriver.isConnected(): " + RavenSdkDriver.getInstance().isConnected());
                        lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                    }
                    return RavenSdkDriver.getInstance().isConnected();
                } else if (deviceType == Core.BTDeviceType.GX6) {
                    if (lastLogOutputBatteryLevelCheck == 0 || (System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000)) {
                        ApolloLogger.getInstance().i(TAG, "GX6GattBluetooth.isConnected(): " + GX6GattBluetooth.getInstance().isConnected());
                        lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                    }
                    return GX6GattBluetooth.getInstance().isConnected();
                } else if (deviceType == Core.BTDeviceType.InhandBLE) {
                    if (lastLogOutputBatteryLevelCheck == 0 || (System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000)) {
                        ApolloLogger.getInstance().i(TAG, "InhandBLEGattBluetooth.isConnected(): " + InhandBLEGattBluetooth.getInstance().isConnected());
                        lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                    }
                    return InhandBLEGattBluetooth.getInstance().isConnected();
                } else if (deviceType == Core.BTDeviceType.Intangles) {
                    if (lastLogOutputBatteryLevelCheck == 0 || (System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000)) {
                        ApolloLogger.getInstance().i(TAG, "IntanglesBLEGattBluetooth.isConnected(): " + IntanglesBLEGattBluetooth.getInstance().isConnected());
                        lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                    }
                    return IntanglesBLEGattBluetooth.getInstance().isConnected();
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".isDeviceConnected(): ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }

        // Reached only on paths that return false, so those paths also restart the 30-second log
        // window.
        lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
        return false;
    }

    /**
     * Firmware upgrades are offered only for PT, PT40 and IOSIX, judged from the stored name; the
     * log is limited to once every 5 seconds.
     */
    public boolean isDeviceUpgradeable() {
        Core.BTDeviceType deviceType = getDeviceType(getDeviceName());
        boolean upgradeable = (deviceType == Core.BTDeviceType.PT || deviceType == Core.BTDeviceType.IOSIX || deviceType == Core.BTDeviceType.PT40);

        if (lastLogOutputDeviceUpgradeableCheck == 0 || (System.currentTimeMillis() - lastLogOutputDeviceUpgradeableCheck > 5000)) {
            ApolloLogger.getInstance().i(TAG, "isDeviceUpgradeable check: " + upgradeable + " deviceType: " + deviceType.name());

            lastLogOutputDeviceUpgradeableCheck = System.currentTimeMillis();
        }
        return upgradeable;
    }

    /**
     * Only PT and IOSIX are asked whether new firmware is available. Every other type, including
     * PT40, and any exception give false.
     */
    public boolean isUpgradeFirmwareAvailable() {
        try {
            Core.BTDeviceType deviceType = getDeviceType(getDeviceName());
            if (deviceType == Core.BTDeviceType.PT) {
                return PTSdkDriver.getInstance().isUpgradeFirmwareAvailable();
            } else if (deviceType == Core.BTDeviceType.IOSIX) {
                return IOSIXSdkDriver.getInstance().isUpgradeFirmwareAvailable();
            }
        } catch (Exception ex) {
            ApolloLogger.getInstance().e("Exception", "Exception", ex);
        }
        return false;
    }

    /**
     * A listener is kept only once even if registered repeatedly. The receiver and scan callback
     * iterate this list with for-each, and ArrayList iterators fail fast, so a listener must not
     * add or remove listeners from inside a callback.
     */
    public void addListener(IBluetoothListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removing a listener that was never added leaves the list unchanged.
     */
    public void removeListener(IBluetoothListener listener) {
        listeners.remove(listener);
    }

    /**
     * Meant to be called repeatedly; only every fourth call with the adapter on makes a real
     * attempt. For example, starting from 0, calls one to three only raise the counter to 1, 2 and
     * 3, and the fourth call resets it to 0 and runs the check, so the log then shows 0.
     */
    public final void reconnectDevice() {
        try {
            // With the adapter off, the call only requests that it turn on and returns without
            // counting toward the 4 attempts.
            if (!isAdapterEnabled()) {
                enableAdapter();
                return;
            }

            // The counter is raised before the connection state is read, so every call with the
            // adapter on counts, even when the device is already connected.
            attemptsToReconnect++;
            BluetoothDevice device = getDevice();
            boolean deviceConnected = isDeviceConnected();
            String deviceAddress = getDeviceAddress();

            if (attemptsToReconnect >= 4) {
                attemptsToReconnect = 0;
                // ATBS devices reconnect through the classic hand-off, and all other types through
                // checkBluetoothDeviceConnection. Both do nothing when the device is already
                // connected or nothing is stored.
                Core.BTDeviceType deviceType = getDeviceType(getDeviceName());
                if (deviceType == Core.BTDeviceType.ATBS) {
                    checkATBSBluetoothClassicConnection(deviceConnected, device, deviceAddress);
                } else {
                    checkBluetoothDeviceConnection(deviceConnected, device, deviceAddress);
                }
            }

            ApolloLogger.getInstance().d(TAG, "attemptsToReconnect: " + attemptsToReconnect);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".reconnectDevice(): ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Lets callers move the reconnect cycle. Setting 3 makes the next reconnectDevice call attempt
     * a reconnect, and setting 0 restarts the count.
     */
    public void setAttemptsToReconnect(int number) {
        attemptsToReconnect = number;
        ApolloLogger.getInstance().d(TAG, "attemptsToReconnect: " + number);
    }

    /**
     * Updates the cache and the ELD record together, then saves the record through EldBL, so the
     * stored address survives a restart and is picked up by getDeviceAddress.
     */
    private void setDeviceAddress(String address) {
        deviceAddress = address;
        MySingleton.getInstance().getEld().setDeviceAddress(deviceAddress);
        EldBL.AddEld(MySingleton.getInstance().getEld());
    }

    /**
     * Same as setDeviceAddress for the name. Because every type lookup falls back to this name,
     * calling it switches which driver later calls use.
     */
    private void setDeviceName(String name) {
        deviceName = name;
        MySingleton.getInstance().getEld().setDeviceName(deviceName);
        EldBL.AddEld(MySingleton.getInstance().getEld());
    }

    /**
     * Starts a new discovery round. Clearing the list first means devices found in earlier rounds
     * are reported to listeners again.
     */
    public final void startDiscovery() {
        // The list is cleared even when there is no adapter and no scan runs.
        devices.clear();
        if (bluetoothAdapter != null) {
            scanLeDevice();
        }
    }

    /**
     * Starts a firmware upgrade on the driver for the stored type. Types without a branch do
     * nothing beyond the start and end log lines, and exceptions are logged without being
     * rethrown.
     */
    public void upgradeFirmware() {
        ApolloLogger.getInstance().i(TAG, "upgradeFirmware fired");
        try {
            Core.BTDeviceType deviceType = getDeviceType(getDeviceName());
            if (deviceType == Core.BTDeviceType.PT) {
                PTSdkDriver.getInstance().upgradeFirmware();
                ApolloLogger.getInstance().i(TAG, "upgradeFirmware fired for PTSdkDriver");
            } else if (deviceType == Core.BTDeviceType.IOSIX) {
                IOSIXSdkDriver.getInstance().upgradeFirmware();
                ApolloLogger.getInstance().i(TAG, "upgradeFirmware fired for IOSIXSdkDriver");
            } else if (deviceType == Core.BTDeviceType.RAVEN) {
                PTSdkDriver.getInstance().upgradeFirmware();
                ApolloLogger.getInstance().i(TAG, "upgradeFirmware fired for RAVEN devices ");
            }
        } catch (Exception ex) {
            ApolloLogger.getInstance().e("Exception", "Exception", ex);
        }
        ApolloLogger.getInstance().i(TAG, "upgradeFirmware complete");
    }
}
