/*
 * Keeps one Bluetooth LE link to a paired device and turns its notifications into odometer, RPM,
 * engine hours, speed, VIN and trouble-code data for ECMDataManager and ConnectionManager. After
 * connect, the callback starts service discovery and then enables the ECM, VIN and DTC
 * characteristics one at a time, using mState to track the step. Each completed descriptor write
 * moves mState on and starts the next step. ECM frames are parsed as fixed hex fields, and VIN
 * bytes are passed on as text. DTC text is collected in dtcBuffer until the terminator arrives and
 * is then parsed as one response. getDTCCodes writes the request whose answer comes back through
 * that DTC path.
 */
package ecm.processors.gnx;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import ecm.connection.ConnectionManager;
import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import modelClasses.dtc.DTC;
import modelClasses.dtc.DTCItem;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

/**
 * Holds at most one GATT connection at a time, and the inner mGattCallback shares all of the
 * fields below with the public methods.
 */
public class GNXGattBluetooth {
    /**
     * Created lazily by the first getInstance call. The shared callback is always taken from this
     * instance.
     */
    private static GNXGattBluetooth instance;
    private static final String TAG = "GNXGattBluetooth";
    /**
     * Set by connect, and closed and cleared by disconnect or by a STATE_DISCONNECTED callback.
     * Null means there is no link, and getDTCCodes and isConnected check for that.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Service that holds both the ECM and VIN characteristics. If it is missing after discovery,
     * no subscriptions are made at all.
     */
    private final UUID SERVICE_UUID = UUID.fromString("569A1104-B87F-490C-92CB-11BA5EA5167C");
    private final UUID ECM_UUID = UUID.fromString("569A4001-B87F-490C-92CB-11BA5EA5167C");
    private final UUID VIN_UUID = UUID.fromString("569A4003-B87F-490C-92CB-11BA5EA5167C");
    /**
     * Descriptor written on each characteristic to turn its notifications or indications on.
     */
    private final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Updated from onConnectionStateChange and disconnect. isConnected treats both CONNECTING and
     * CONNECTED as connected.
     */
    private int connectionState = CONNECTION_STATE_DISCONNECTED;
    private static final int CONNECTION_STATE_DISCONNECTED = 0;
    private static final int CONNECTION_STATE_CONNECTING = 1;
    private static final int CONNECTION_STATE_CONNECTED = 2;
    private static final int CONNECTION_STATE_DISCONNECTING = 3;
    /**
     * DTC_UUID sends the text response by indication, and DTC_RX_UUID is where getDTCCodes writes
     * its request.
     */
    private UUID DTC_SERVICE_UUID = UUID.fromString("569A1103-B87F-490C-92CB-11BA5EA5167C");
    private UUID DTC_UUID = UUID.fromString("569A3001-B87F-490C-92CB-11BA5EA5167C");
    private UUID DTC_RX_UUID = UUID.fromString("569A3000-B87F-490C-92CB-11BA5EA5167C");
    /**
     * Collects DTC text across chunks until it ends with dtcEndLine. It is emptied in getInstance
     * and connect, so += never appends to null.
     */
    private String dtcBuffer;
    private String dtcEndLine = "OK\r\n";
    /**
     * Last derived odometer in miles, used only when the bus odometer reads zero. It is kept even
     * when it falls outside the reporting range.
     */
    private double derivedOdometer = 0;

    public static GNXGattBluetooth getInstance() {
        try {
            if (instance == null) {
                instance = new GNXGattBluetooth();
                instance.dtcBuffer = "";
            }

        } catch (Exception ex) {
            // Failures are reported and swallowed here, so the caller gets whatever instance
            // holds, which can be null.
            Utils.SendErrorToFirebaseCrashlytics("GNXGattBluetooth.getInstance(): ", ex.getMessage());
            ApolloLogger.getInstance().e("GNXGattBluetooth", ".getInstance().", ex);
        }
        return instance;
    }

    // Enables notifications one characteristic at a time (ECM, VIN, then DTC);
    // each successful descriptor write advances the state and calls this again.
    // A missing characteristic is skipped by falling through to the next state.
    private void EnableDescriptorNotification(BluetoothGatt gatt) {
        try {
            BluetoothGattService service;
            // 0 means ECM, 1 means VIN and 2 means DTC. Any other value matches no case, and that
            // is how the chain ends once the DTC write completes and mState reaches 3.
            switch (this.mState) {
                case 0:
                    service = gatt.getService(SERVICE_UUID);
                    if (service != null) {
                        BluetoothGattCharacteristic characteristic = service
                                .getCharacteristic(ECM_UUID);
                        if (characteristic != null) {
                            gatt.setCharacteristicNotification(characteristic, true);
                            BluetoothGattDescriptor descriptor = characteristic
                                    .getDescriptor(DESCRIPTOR_UUID);
                            // If the descriptor is missing, no write is made, so onDescriptorWrite
                            // never fires and the chain stops at this step.
                            if (descriptor != null) {
                                descriptor
                                        .setValue(
                                                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                gatt.writeDescriptor(descriptor);
                            }
                            return;
                        } else {
                            advance();
                        }
                    } else {
                        // A missing service returns without advancing, which also ends the chain.
                        return;
                    }
                case 1:
                    service = gatt.getService(SERVICE_UUID);
                    if (service != null) {
                        BluetoothGattCharacteristic characteristic = service
                                .getCharacteristic(VIN_UUID);
                        if (characteristic != null) {
                            gatt.setCharacteristicNotification(characteristic, true);
                            BluetoothGattDescriptor descriptor = characteristic
                                    .getDescriptor(DESCRIPTOR_UUID);
                            if (descriptor != null) {
                                descriptor
                                        .setValue(
                                                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                gatt.writeDescriptor(descriptor);
                            }
                            return;
                        } else {
                            advance();
                        }
                    } else {
                        return;
                    }
                case 2:
                    service = gatt.getService(DTC_SERVICE_UUID);
                    if (service != null) {
                        BluetoothGattCharacteristic characteristic = service
                                .getCharacteristic(DTC_UUID);
                        if (characteristic != null) {
                            gatt.setCharacteristicNotification(characteristic, true);
                            BluetoothGattDescriptor descriptor = characteristic
                                    .getDescriptor(DESCRIPTOR_UUID);
                            if (descriptor != null) {
                                descriptor
                                        .setValue(
                                                BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                                gatt.writeDescriptor(descriptor);
                            }
                            return;
                        } else {
                            advance();
                        }
                    } else {
                        return;
                    }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("GNXGattBluetooth.EnableCharacteristic(): ", ex.getMessage());
            ApolloLogger.getInstance().e("GNXGattBluetooth", ".EnableCharacteristic().", ex);
        }
    }

    /**
     * Expects CRLF-separated text in which a header line sets the bus type. Each later line holds
     * space-separated decimal byte values. Failures are caught at the end, so nothing is sent to
     * ConnectionManager for that response.
     */
    private void processDTCCharacteristic(String rxVal) {
        try {
            ApolloLogger.getInstance().i(TAG, "processDTCCharacteristic: " + rxVal);
            int busType = Core.ECMBusType.UNKNOWN.ordinal();
            boolean isJ1939 = false;
            boolean isJ1708 = false;
            boolean isODBII = false;
            boolean obdResponse = false;
            List<String> spnCodes = new ArrayList<>();
            List<DTCItem> dtcCodes = new ArrayList<>();
            List<String> rawData = new ArrayList<>();
            boolean dtcData = false;
            String dataLines[] = rxVal.split("\r\n");
            for (String data : dataLines) {
                if (data.length() > 0) {
                    // A later header replaces the bus type, and lines before the first header are
                    // ignored. Data lines under every header are kept, but all of them are decoded
                    // with the bus type of the last header.
                    if ("J1939DTC".equals(data) || "J1708DTC".equals(data) || "ODBDTC".equals(data)) {
                        isJ1939 = "J1939DTC".equals(data);
                        isJ1708 = "J1708DTC".equals(data);
                        isODBII = "ODBDTC".equals(data);
                        dtcData = true;
                        if (isJ1939) {
                            busType = Core.ECMBusType.J1939.ordinal();
                        } else if (isJ1708) {
                            busType = Core.ECMBusType.J1708.ordinal();
                        } else if (isODBII) {
                            busType = Core.ECMBusType.ODBII.ordinal();
                        }
                    }
                    else if(dtcData) {
                        rawData.add(data);
                    }
                }
            }

            for (String data : rawData) {
                String line[] = data.split(" ");
                String code = "";
                String spn = "";
                // Each decimal value is converted to hex and appended. If DecToHex gives two
                // digits, "67 0 …" builds a code that starts with "43". A token that is not a
                // number throws, and the whole response is dropped.
                for (String hex : line) {
                    code += Utils.DecToHex(Integer.valueOf(hex));
                }


                if (busType == Core.ECMBusType.J1939.ordinal() || busType == Core.ECMBusType.J1708.ordinal()) {
                    // The OBD-response flag is overwritten on each line, so only the last line
                    // decides it. The first four hex characters are skipped before the SPN, FMI
                    // and count are read from the rest.
                    obdResponse = "43".equals(code.substring(0, 2));
                    spn = code.substring(4);
                    String spnHex = Utils.getSPNFromHexDTC(spn);
                    // Empty SPNs and repeated SPNs are skipped, so only the first line with a
                    // given SPN becomes a DTCItem.
                    if (spnHex.length() > 0 && !spnCodes.contains(spnHex)) {
                        spnCodes.add(spnHex);
                        int fmi = Utils.getFMIFromHexDTC(spn);
                        int cnt = Utils.getCountFromHexDTC(spn);
                        DTCItem dtcItem = new DTCItem(spnHex, fmi, cnt, System.currentTimeMillis());
                        dtcCodes.add(dtcItem);
                    }
                } else if (busType == Core.ECMBusType.ODBII.ordinal()) {
                    // OBD-II codes are not decoded
                }
            }

            // Sent even when no codes were found. If no header was seen, the DTC carries the
            // UNKNOWN bus type ordinal.
            DTC dtc = new DTC(busType, obdResponse, dtcCodes);
            ConnectionManager.getInstance().updateDTCCodes(dtc);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("GNXGattBluetooth.processDTCCharacteristic(): ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, ".processDTCCharacteristic().", ex);
        }
    }

    /**
     * Reads fixed hex-character offsets: speed at 0–2, bus odometer at 2–10, derived odometer at
     * 10–18, RPM at 20–24 and engine hours at 24–32. Characters 18–20 are not read. A frame
     * shorter than 32 hex characters throws partway through, after the earlier values have already
     * been sent.
     */
    private void processECMCharacteristic(byte[] rxVal) {
        String logMessage = "";
        try {
            String data = Utils.bytesToHex(rxVal);
            ApolloLogger.getInstance().i(TAG, "processECMCharacteristic: " + data);
            logMessage = "ECM data: RAW_DATA = " + data;
            if (data.length() > 0) {
                // Shown here for the bus odometer; the derived odometer is read from the next
                // eight characters and scaled the same way.
                String busOdo = Utils.flipHEX(data.substring(2, 10));
                // The division is done in double, so 123456 gives 1234.56. Eight hex digits at or
                // above 80000000 overflow parseInt and abort the rest of the frame.
                double nBusOdo = Integer.parseInt(busOdo, 16) / 100.0;
                logMessage += " BUS ODO = " + String.valueOf(nBusOdo);
                String dOdo = Utils.flipHEX(data.substring(10, 18));
                // Divided by 100 and converted from km to miles. For example, raw 160934 gives
                // 1609.34 km, which is about 1000 miles.
                this.derivedOdometer = Utils.ConvertKmToMiles(Integer.parseInt(dOdo, 16) / 100.0);
                logMessage += " DERIVED ODO = " + String.valueOf(this.derivedOdometer);
                // The bus odometer wins whenever it is non-zero. Either value is only reported if
                // it is between 1 and 10,000,000 miles.
                if (nBusOdo > 0) {
                    nBusOdo = Utils.ConvertKmToMiles(nBusOdo);
                    if (nBusOdo >= 1 && nBusOdo < 10000000) {
                        ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(nBusOdo));
                    }
                } else {
                    if (this.derivedOdometer > 0) {
                        if (this.derivedOdometer >= 1 && this.derivedOdometer < 10000000) {
                            ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(this.derivedOdometer));
                        }
                    }
                }

                String RPM = Utils.flipHEX(data.substring(20, 24));
                // Four hex digits parse to 0 through 65535, so RPM is passed on for every frame
                // that gets this far.
                int _RPM = Integer.parseInt(RPM, 16);
                if (_RPM >= 0) {
                    ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(_RPM), true);

                }
                logMessage += " RPM = " + String.valueOf(_RPM);
                String engHours = Utils.flipHEX(data.substring(24, 32));
                // The value is in minutes, divided into fractional hours, so 150 gives 2.5.
                // Only 1 to under 100000 hours is reported.
                double nEngHours = Integer.parseInt(engHours, 16) / 60.0;
                if (nEngHours >= 1 && nEngHours < 100000) {
                    ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(nEngHours));
                }
                logMessage += " ENG_HOURS = " + String.valueOf(nEngHours);
                // Speed is the first byte, in km/h. Only values below 250 are converted to mph and
                // reported.
                String speed = Utils.flipHEX(data.substring(0, 2));
                int nSpeed = Integer.parseInt(speed, 16);
                if (nSpeed >= 0 && nSpeed < 250) {
                    ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(Utils.ConvertKmhToMPH(nSpeed)));
                }
                logMessage += " SPEED = " + String.valueOf(nSpeed);
            }
            // Logged even for an empty frame, in which case the message holds only the RAW_DATA
            // prefix.
            Utils.CreateECMLogFile(logMessage);
            ApolloLogger.getInstance().d(this.getClass().getSimpleName(), logMessage + " :: " + System.currentTimeMillis() + " :: " + new Date().toString());
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("GNXGattBluetooth.processECMCharacteristic(): ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, ".processECMCharacteristic().", ex);
        }
    }

    /**
     * The bytes are decoded with the platform default charset. Only text longer than 15 characters
     * is passed on. Asterisks become spaces and the ends are trimmed, so padding stars disappear
     * but inner stars stay as spaces. The length check runs before trimming, so the reported VIN
     * can end up shorter than 16 characters.
     */
    private void processVINCharacteristic(byte[] rxVal) {
        try {

            String rawVIN = new String(rxVal, 0, rxVal.length);
            if (rawVIN.length() > 15) {
                rawVIN = rawVIN.replace('*', ' ');
                rawVIN = rawVIN.trim();
                ECMDataManager.getInstance().OnVIN(new ECMStringValue(rawVIN));
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("GNXGattBluetooth.processVINCharacteristic(): ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, ".processVINCharacteristic().", ex);
        }
    }

    /**
     * Moves the descriptor chain to the next characteristic. It is called by onDescriptorWrite
     * after each successful write, and inside EnableDescriptorNotification when a characteristic
     * is absent.
     */
    private void advance() {
        this.mState += 1;
    }

    /**
     * Restarts the descriptor chain at the ECM characteristic. Only onServicesDiscovered calls it.
     */
    private void reset() {
        this.mState = 0;
    }

    /**
     * Step of the descriptor chain: 0 is ECM, 1 is VIN, 2 is DTC, and 3 or more means finished.
     */
    private int mState = 0;
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            try {
                switch (newState) {
                    case BluetoothProfile.STATE_DISCONNECTED:
                        GNXGattBluetooth.this.connectionState = CONNECTION_STATE_DISCONNECTED;
                        // Closing here releases the stale GATT object, so a later connect starts
                        // from a fresh one.
                        if (GNXGattBluetooth.this.mBluetoothGatt != null) {
                            GNXGattBluetooth.this.mBluetoothGatt.close();
                        }
                        GNXGattBluetooth.this.mBluetoothGatt = null;
                        break;
                    case BluetoothProfile.STATE_CONNECTED:
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            GNXGattBluetooth.this.connectionState = CONNECTION_STATE_CONNECTED;
                            // Uses the stored field rather than the gatt parameter, and the result
                            // arrives in onServicesDiscovered. A non-success status leaves
                            // connectionState unchanged and starts no discovery.
                            GNXGattBluetooth.this.mBluetoothGatt.discoverServices();
                        }
                        break;
                    case BluetoothProfile.STATE_CONNECTING:
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            GNXGattBluetooth.this.connectionState = CONNECTION_STATE_CONNECTING;
                        }
                        break;
                    case BluetoothProfile.STATE_DISCONNECTING:
                        GNXGattBluetooth.this.connectionState = CONNECTION_STATE_DISCONNECTING;
                        break;
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("GNXGattBluetooth.onConnectionStateChange(): ", ex.getMessage());
                ApolloLogger.getInstance().e(TAG, ".onConnectionStateChange().", ex);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            try {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    BluetoothGattService gattService = gatt.getService(SERVICE_UUID);
                    if (gattService != null) {
                        // The chain starts at step 0 only when the main service exists. A device
                        // that offers only the DTC service therefore gets no subscriptions.
                        reset();
                        EnableDescriptorNotification(gatt);
                    }
                } else {
                    Utils.SendErrorToFirebaseCrashlytics("GNXGattBluetooth.onServicesDiscovered(). Status: ", String.valueOf(status));
                    ApolloLogger.getInstance().e(TAG, ".onServicesDiscovered(). Status: " + String.valueOf(status));
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("GNXGattBluetooth.onServicesDiscovered(): ", ex.getMessage());
                ApolloLogger.getInstance().e(TAG, ".onServicesDiscovered().", ex);
            }

        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            try {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // A success moves to the next characteristic. A failure is only logged, which
                    // stops the chain with later characteristics left off.
                    GNXGattBluetooth.this.advance();
                    GNXGattBluetooth.this.EnableDescriptorNotification(gatt);
                } else {
                    Utils.SendErrorToFirebaseCrashlytics("GNXGattBluetooth.onCharacteristicWrite(). Status: ", String.valueOf(status));
                    ApolloLogger.getInstance().e(TAG, ".onCharacteristicWrite(). Status: " + String.valueOf(status));
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("GNXGattBluetooth.onCharacteristicWrite(): ", ex.getMessage());
                ApolloLogger.getInstance().e(TAG, ".onCharacteristicWrite().", ex);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            String value = "";
            try {
                byte[] rxVal = characteristic.getValue();
                if (rxVal != null && rxVal.length > 0) {
                    if (characteristic.getUuid().equals(ECM_UUID)) {
                        processECMCharacteristic(rxVal);
                    } else if (characteristic.getUuid().equals(VIN_UUID)) {
                        processVINCharacteristic(rxVal);
                    } else if (characteristic.getUuid().equals(DTC_UUID)) {
                        // Drop zero bytes before decoding the text
                        byte[] clearedRxVal = new byte[rxVal.length];
                        int len = 0;
                        int i = 0;
                        for (byte b : rxVal) {
                            if (len < rxVal.length && b != 0) {
                                clearedRxVal[i] = b;
                                i++;
                                len++;
                            }
                        }

                        value = new String(clearedRxVal, 0, i);

                        ApolloLogger.getInstance().i("GNX.DTC", value);

                        dtcBuffer += value;
                        // Parsing happens only when a chunk leaves the buffer ending exactly with
                        // the terminator. Everything before the last terminator is handed on, and
                        // the remainder after it, which is empty here, is kept.
                        if (dtcBuffer.endsWith(dtcEndLine)) {
                            int indx = dtcBuffer.lastIndexOf(dtcEndLine);
                            String dtcRaw = dtcBuffer.substring(0, indx);
                            dtcBuffer = dtcBuffer.substring(indx + dtcEndLine.length());
                            processDTCCharacteristic(dtcRaw);
                        }
                    }
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("GNXGattBluetooth.onCharacteristicWrite(): ", ex.getMessage());
                ApolloLogger.getInstance().e(TAG, ".onCharacteristicWrite().", ex);
            }
        }
    };

    /**
     * A null device is ignored. Partial DTC text and any earlier GATT object are discarded first.
     * autoConnect is false, so this is a direct connection attempt whose progress arrives in
     * onConnectionStateChange.
     */
    public void connect(BluetoothDevice pairedDevice) {
        if (pairedDevice != null) {
            this.dtcBuffer = "";
            if (this.mBluetoothGatt != null) {
                this.mBluetoothGatt.close();
            }
            this.mBluetoothGatt = pairedDevice.connectGatt(
                    MyApplication.GetAppContext(), false,
                    getInstance().mGattCallback);
        }
    }

    /**
     * Closing at once unregisters the callback, so the disconnected state is set here instead of
     * by onConnectionStateChange.
     */
    public void disconnect() {
        if (this.mBluetoothGatt != null) {
            this.mBluetoothGatt.disconnect();
            this.mBluetoothGatt.close();
            this.mBluetoothGatt = null;
            this.connectionState = CONNECTION_STATE_DISCONNECTED;
        }
    }

    /**
     * Does nothing unless a link exists and the DTC service and request characteristic are
     * present. The reply is only seen if the DTC indication step of the descriptor chain
     * succeeded, because it arrives through onCharacteristicChanged and dtcBuffer.
     */
    public void getDTCCodes() {
        //AT!GXAPP DIAG HOS
        if (this.mBluetoothGatt != null) {
            BluetoothGattService service = this.mBluetoothGatt.getService(DTC_SERVICE_UUID);
            if (service != null) {
                BluetoothGattCharacteristic characteristic = service
                        .getCharacteristic(DTC_RX_UUID);
                if (characteristic != null) {
                    String cmd = "AT!GXAPP DIAG HOS\r";
                    // The command is encoded with the platform default charset and ends with a
                    // carriage return.
                    characteristic.setValue(cmd.getBytes());
                    this.mBluetoothGatt.writeCharacteristic(characteristic);
                }
            }
        }
    }

    public boolean isConnected() {
        // A connection that is still being set up also counts as connected, as long as a GATT
        // object exists.
        if (this.mBluetoothGatt != null && (this.connectionState == CONNECTION_STATE_CONNECTED || this.connectionState == CONNECTION_STATE_CONNECTING)) {
            return true;
        }
        return false;
    }
}
