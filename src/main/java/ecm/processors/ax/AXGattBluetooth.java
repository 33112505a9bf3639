/*
 * Manages a Bluetooth LE link to an AX device and turns its text replies into engine readings and
 * diagnostic trouble codes. One shared instance opens the GATT connection. The callback then
 * discovers the service, keeps the TX and RX characteristics and enables notifications on TX. Once
 * that descriptor write succeeds, it sends a bus-type query over RX. TX notifications are joined
 * in a buffer, split into CRLF lines and routed by processData to bus-type, error, DTC or ECM
 * parsing, whose results go to ConnectionManager and ECMDataManager. The busType value set from
 * the bus-type reply decides which DTC command getDTCCodes sends and how DTC lines are recognised
 * and decoded.
 */
package ecm.processors.ax;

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
import java.util.List;
import java.util.UUID;

import modelClasses.dtc.DTC;
import modelClasses.dtc.DTCItem;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

public class AXGattBluetooth {
    
    private static final String TAG = "AXGattBluetooth";
    /**
     * Single shared instance, created lazily by getInstance; the callback and the parsing state
     * below live on it.
     */
    private static AXGattBluetooth instance = null;
    
    /**
     * Current GATT handle, null when no connection is open. connect replaces it, and both
     * disconnect and the disconnected callback close and clear it.
     */
    private BluetoothGatt mBluetoothGatt;
    private UUID SERVICE_UUID = UUID.fromString("d973f2e0-b19e-11e2-9e96-0800200c9a66");
    /**
     * Descriptor on the TX characteristic that subscribeTX writes ENABLE_NOTIFICATION_VALUE to.
     */
    private UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Characteristic the device notifies on; its notifications feed onCharacteristicChanged.
     */
    private UUID AX_TX_UUID = UUID.fromString("d973f2e1-b19e-11e2-9e96-0800200c9a66");
    /**
     * Characteristic that commands are written to, by getDTCCodes and getBusType.
     */
    private UUID AX_RX_UUID = UUID.fromString("d973f2e2-b19e-11e2-9e96-0800200c9a66");
    /**
     * Tracked BluetoothProfile state, changed only by disconnect and onConnectionStateChange and
     * read by isConnected.
     */
    private int connectionState = BluetoothProfile.STATE_DISCONNECTED;

    private BluetoothGattCharacteristic mTxCharacteristic;
    private BluetoothGattCharacteristic mRxCharacteristic;

    /**
     * Text received after the last CRLF, carried over until a later notification completes the
     * line.
     */
    private String buffer = "";
    /**
     * Ordinal of Core.ECMBusType, compared by ordinal throughout; starts as UNKNOWN and changes
     * when a $OBDS reply is parsed.
     */
    private int busType;

    /**
     * Returns the shared instance, creating it on the first call with an empty buffer and UNKNOWN
     * bus type. An exception during creation is reported and logged, and whatever instance then
     * holds, possibly null, is returned.
     */
    public static AXGattBluetooth getInstance() {

        try {
            if (instance == null) {

                instance = new AXGattBluetooth();
                instance.buffer = "";
                instance.busType = Core.ECMBusType.UNKNOWN.ordinal();

            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("AXGattBluetooth.getInstance(): ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }

        return instance;

    }

    public void connect(BluetoothDevice device) {
        if (device != null) {
            if (mBluetoothGatt != null) {
                // Closes the previous handle so that only one GATT client stays open before the
                // new attempt replaces it.
                mBluetoothGatt.close();
            }
            // Passing false for autoConnect makes this a direct connection attempt; progress
            // arrives through mGattCallback, which starts service discovery once connected.
            mBluetoothGatt = device.connectGatt(MyApplication.GetAppContext(), false, getInstance().mGattCallback);
        }
    }

    /**
     * Closes and drops the GATT handle and marks the state disconnected. The bus type is reset to
     * UNKNOWN even when no handle exists, so the next session must query it again.
     */
    public void disconnect() {

        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();

            mBluetoothGatt = null;

            connectionState = BluetoothProfile.STATE_DISCONNECTED;
        }

        busType = Core.ECMBusType.UNKNOWN.ordinal();

    }

    /**
     * Requests stored trouble codes by writing a command to RX, and sends nothing until service
     * discovery has found RX. The answer arrives as notifications and is decoded by processDTCLine
     * or processErrorMessages.
     */
    public void getDTCCodes() {

        if (mBluetoothGatt != null && mRxCharacteristic != null) {

           String msg = "AT$GDTC=2\r\n";

           // ODBII uses the =0 variant. J1939 and UNKNOWN both keep =2, so a call made before the
           // bus-type reply arrives sends =2.
           if(busType == Core.ECMBusType.ODBII.ordinal()){
               msg = "AT$GDTC=0\r\n";
           }

            mRxCharacteristic.setValue(msg);
            mBluetoothGatt.writeCharacteristic(mRxCharacteristic);

        }

    }

    /**
     * True while a handle exists and the tracked state is CONNECTED or CONNECTING, so a link still
     * being set up counts as connected.
     */
    public boolean isConnected() {

        if (mBluetoothGatt != null) {

            if (connectionState == BluetoothProfile.STATE_CONNECTED || connectionState == BluetoothProfile.STATE_CONNECTING) {

                return true;

            }
        }

        return false;

    }

    /**
     * Receives GATT events and drives the setup chain: connection, service discovery, notification
     * subscription, then bus-type query. Each handler catches and reports its own exceptions, so a
     * failure stops only that step.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            try {
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        // A CONNECTED event with a non-success status is ignored; connectionState
                        // stays unchanged and no discovery starts.
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            connectionState = BluetoothProfile.STATE_CONNECTED;

                            // The discovery result comes back in onServicesDiscovered.
                            mBluetoothGatt.discoverServices();

                        }

                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:

                        // Drops the handle and both characteristics, so getDTCCodes and getBusType
                        // do nothing until the next connect and discovery.
                        connectionState = BluetoothProfile.STATE_DISCONNECTED;

                        if(mBluetoothGatt != null) {
                            mBluetoothGatt.close();
                        }

                        mBluetoothGatt = null;
                        mRxCharacteristic = null;
                        mTxCharacteristic = null;

                        break;
                    case BluetoothProfile.STATE_CONNECTING:
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            connectionState = BluetoothProfile.STATE_CONNECTING;
                        }
                        break;
                    case BluetoothProfile.STATE_DISCONNECTING:
                        connectionState = BluetoothProfile.STATE_DISCONNECTING;
                        break;
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("AXGattBluetooth.onConnectionStateChange(): ", ex.getMessage());
                ApolloLogger.getInstance().e(TAG, "Exception", ex);
            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            try {
                if (status == BluetoothGatt.GATT_SUCCESS) {

                    // Only this one service is searched; if it is missing, no characteristic is
                    // assigned here.
                    BluetoothGattService mService = gatt.getService(SERVICE_UUID);

                    if (mService != null) {

                        for (BluetoothGattCharacteristic characteristic : mService.getCharacteristics()) {

                            if (characteristic.getUuid().equals(AX_TX_UUID)) {
                                mTxCharacteristic = characteristic;

                            } else if (characteristic.getUuid().equals(AX_RX_UUID)) {
                                mRxCharacteristic = characteristic;
                            }

                        }

                    }

                    // Subscribing needs both characteristics: TX for incoming notifications and RX
                    // for the bus-type query that follows the descriptor write.
                    if (mRxCharacteristic != null && mTxCharacteristic != null) {
                        subscribeTX();
                    }
                } else {
                    Utils.SendErrorToFirebaseCrashlytics("AXGattBluetooth.onServicesDiscovered(). Status: ", String.valueOf(status));
                    ApolloLogger.getInstance().e(TAG, ".onServicesDiscovered(). Status: " + String.valueOf(status));
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("AXGattBluetooth.onServicesDiscovered(): ", ex.getMessage());
                ApolloLogger.getInstance().e(TAG, ".onServicesDiscovered().", ex);
            }


        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            try {
                byte[] msg = characteristic.getValue();

                if (msg != null) {
                    if (msg.length > 0) {

                        int index = 0;
                        // Zero bytes are removed and the rest are packed to the front of tmp;
                        // index ends as the count of non-zero bytes.
                        byte[] tmp = new byte[msg.length];
                        for (byte b : msg) {
                            if (b != 0) {
                                tmp[index] = b;
                                index++;
                            }
                        }

                        // Skips the first kept byte and uses the rest. For example, bytes {0x05,
                        // 'O', 'K', 0x00} compact to {0x05, 'O', 'K'} with index 3, giving "OK".
                        String value = new String(tmp, 1, index - 1);

                        buffer += value;

                        // The buffer is cut at the last CRLF, and each complete line goes to
                        // processData on its own. For example, "A\r\nB\r\nC" sends "A" and "B" and
                        // keeps "C" for the next notification.
                        if (buffer.contains("\r\n")) {

                            int lastIndex = buffer.lastIndexOf("\r\n");
                            String output = buffer.substring(0, lastIndex);

                            // Keeps only the text after the final CRLF; the +2 steps past both
                            // separator characters. When the buffer ends with CRLF, this leaves it
                            // empty.
                            buffer = buffer.substring(lastIndex + 2);

                            // split keeps empty strings between adjacent CRLFs, so "A\r\n\r\nB"
                            // yields "A", "" and "B"; processData ignores the empty one through
                            // its length check.
                            for (String line : output.split("\r\n")) {
                                processData(line);
                            }

                        }
                    }

                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("AXGattBluetooth.onCharacteristicWrite(): ", ex.getMessage());
                ApolloLogger.getInstance().e(TAG, ".onCharacteristicWrite().", ex);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            try {
                // Only a successful write to the TX descriptor continues the chain. With
                // notifications on, the bus-type query is sent so its reply can be received.
                if (status == BluetoothGatt.GATT_SUCCESS) {

                    if (descriptor.getCharacteristic().getUuid().equals(AX_TX_UUID)) {

                        getBusType();

                    }
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("AXGattBluetooth.onDescriptorWrite(): ", ex.getMessage());
                ApolloLogger.getInstance().e(TAG, ".onDescriptorWrite().", ex);
            }
        }
    };

    /**
     * Routes one complete line by content. A $OBDS reply sets busType, and any text containing
     * "error" in any letter case goes to processErrorMessages. Comma-separated lines with more
     * than 11 fields are sent to DTC or ECM parsing according to the value in field 11.
     */
    private void processData(String _data) {

        try {

            ApolloLogger.getInstance().i(TAG, _data);

            if (_data != null) {

                if (_data.length() > 0) {

                    // Uses contains, not equals, so the reply may carry surrounding text; the =0
                    // test runs first.
                    if (_data.contains("$OBDS=0")) {
                        // ODBII

                        busType = Core.ECMBusType.ODBII.ordinal();

                    } else if (_data.contains("$OBDS=19")) {
                        // J1939

                        busType = Core.ECMBusType.J1939.ordinal();

                    } else {

                        String lower = _data.toLowerCase();

                        if (lower.contains("error")) {

                            processErrorMessages(_data);

                        } else {

                            String[] messageArray = _data.split(",");

                            if (messageArray.length > 11) {

                                // Field 11 must be a decimal integer. A non-numeric value throws
                                // NumberFormatException, which the catch below reports, and the
                                // line is dropped.
                                int pid = Integer.parseInt(messageArray[11]);

                                // A line counts as a DTC line only if it has at least 21 fields
                                // and its field-11 value matches the current bus type. While
                                // busType is UNKNOWN, every such line goes to processECMLine.
                                if (messageArray.length >= 21 && isDTCLine(pid)) {

                                    processDTCLine(messageArray, _data);

                                } else {

                                    processECMLine(messageArray);

                                }

                            }

                        }

                    }

                }

            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("AXGattBluetooth.processData: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, ".processData().", ex);
        }

    }

    /**
     * Checks the field-11 value against the markers for the current bus: 0xF5 or 0xF6 (245 or 246)
     * for J1939, and 0x16 (22) for ODBII. The same number gives false under the other bus type.
     */
    private boolean isDTCLine(int _value) {

        if(busType == Core.ECMBusType.J1939.ordinal() && (_value == 0xF5 || _value == 0xF6)){

            return true;

        } else if (busType == Core.ECMBusType.ODBII.ordinal() && _value== 0x16){

            return true;

        }

        return false;

    }

    /**
     * Only the exact text $ERROR=110 is acted on: it publishes an empty DTC list with the MIL flag
     * false for the current bus type. Other error lines are dropped.
     */
    private void processErrorMessages(String _data){

        if(_data.equals("$ERROR=110")){

            /// no DTC codes found at ECM

            ConnectionManager.getInstance().updateDTCCodes(new DTC(busType, false, new ArrayList<DTCItem>()));

        }
    }

    /**
     * Decodes field 21 of a DTC line according to bus type and publishes the result through
     * ConnectionManager.updateDTCCodes; the original line is also written to the ECM log. With an
     * UNKNOWN bus type nothing is published, but the log is still written.
     */
    private void processDTCLine(String[] _data, String _origin){

        try {

            String message = "DTC data: " + _origin;

            if(busType == Core.ECMBusType.ODBII.ordinal()){

                List<String> codes = new ArrayList<>();
                List<DTCItem> items = new ArrayList<>();

                // ODBII codes are space-separated in field 21. Blank pieces and repeats are
                // skipped, so "P0301  P0301 P0420" yields two items. Each item takes -1 and 0 in
                // the slots the J1939 branch fills with FMI and count, and the MIL flag is sent as
                // false.
                String value = _data[21];

                if(value.length() > 0){

                    String[] chunks = value.split(" ");

                    for(String code : chunks){

                        String item = code.trim();

                        if(item.length() > 0){

                            if(!codes.contains(item)){
                                codes.add(item);

                                DTCItem dtcItem =
                                        new DTCItem(item, -1, 0, System.currentTimeMillis());

                                items.add(dtcItem);
                            }

                        }

                    }

                }

                ConnectionManager.getInstance().updateDTCCodes(new DTC(busType, false, items));

            } else if (busType == Core.ECMBusType.J1939.ordinal()) {

                List<String> codes = new ArrayList<>();
                List<DTCItem> items = new ArrayList<>();

                boolean mil = false;

                String value = _data[21];

                // Field 21 holds 16-character records. Integer division ignores any shorter tail,
                // so 40 characters give two records.
                int amount = value.length()/16;

                for(int i = 0; i < amount; i++){

                    String chunkString = value.substring((16 * i), ((i + 1) * 16));

                    // Masks the record's first two hex digits with 0x40: "4A" gives 0x4A & 0x40 =
                    // 0x40, so mil becomes true. mil is reassigned for each record, so the
                    // published flag comes from the last record.
                    long milValue = Long.valueOf("40", 16) & Long.valueOf(chunkString.substring(0, 2), 16);

                    mil = milValue > 0;

                    // Characters 4 to 11 form the eight-digit code that the Utils helpers decode
                    // into SPN, FMI and count. Records whose SPN decodes to an empty string are
                    // skipped, and a repeated code is kept only once.
                    String itemCode = chunkString.substring(4, 12);

                    String decodedSPN = Utils.getSPNFromHexDTC(itemCode);

                    if(decodedSPN.length() > 0){

                        if(!codes.contains(itemCode)){
                            codes.add(itemCode);

                            int decodedFMI = Utils.getFMIFromHexDTC(itemCode);
                            int decodedCount = Utils.getCountFromHexDTC(itemCode);

                            DTCItem dtcItem =
                                    new DTCItem(decodedSPN, decodedFMI, decodedCount, System.currentTimeMillis());

                            items.add(dtcItem);
                        }

                    }

                }

                ConnectionManager.getInstance().updateDTCCodes(new DTC(busType, mil, items));
            }

            Utils.CreateECMLogFile(message);

            ApolloLogger.getInstance().d(getClass().getSimpleName(), message + " :: " + System.currentTimeMillis() + " :: " + new java.util.Date().toString());

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("AXGattBluetooth.processData: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, ".processData.", ex);
        }

    }

    /**
     * Parses an ECM data line from field 22 onward and pushes values to ECMDataManager. Readings
     * are appended to a summary that is logged and written to the ECM log file. Lines with 22 or
     * fewer fields are ignored entirely.
     */
    private void processECMLine(String[] _data) {

        try {

            String source = "ECM data:";

            if (_data.length > 22) {

                String dataValue = _data[22];

                // A field starting with %CI names the fields that follow it: "%CI%RP%SM" splits to
                // {"CI", "RP", "SM"}, so RP reads field 23 and SM reads field 24. Starting at
                // index 1 skips the CI tag itself.
                if (dataValue.startsWith("%CI")) {

                    String[] codes = dataValue.substring(1).split("%");

                    for (int i = 1; i < codes.length; i++) {

                        String currentCode = codes[i];

                        String currentValue = _data[i + 22];

                        if (currentCode.equals("RP") || currentCode.equals("JH2")) {

                            // Raw value times 0.125, truncated: 8000 gives 1000.
                            int rpmValue = (int)(Integer.parseInt(currentValue) * 0.125);

                            if(rpmValue >= 0) {

                                ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpmValue), true);

                                source += " RPM = " + String.valueOf(rpmValue);

                            }

                        } else if (currentCode.equals("SM") || currentCode.equals("JH1")) {

                            // The raw value is divided by 256 before conversion (25600 gives 100),
                            // passed through Utils.ConvertKmhToMPH, then truncated to int.
                            int speedValue = (int) Utils.ConvertKmhToMPH(Double.valueOf(currentValue) / 256);

                            if (speedValue >= 0) {

                                ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speedValue));

                                source += " SPEED = " + String.valueOf(speedValue);
                            }

                        } else if (currentCode.equals("VN") || currentCode.equals("JS1")) {
                            if (currentValue != null) {

                                // A VIN is taken only when the field has at least 17 characters,
                                // and only the first 17 are kept.
                                if (currentValue.length() > 16) {

                                    String vin = currentValue.substring(0, 17);

                                    ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));

                                }

                            }

                        } else if (currentCode.equals("JL3")) {

                            double odoValue = Utils.ConvertKmToMiles(Double.valueOf(currentValue));

                            // Values outside the range from 1 to under 10,000,000 after conversion
                            // are not published, but the summary still records them.
                            if (odoValue >= 1 && odoValue < 10000000) {

                                ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odoValue));

                            }

                            source += " ODO = " + String.valueOf(odoValue);

                        } else if (currentCode.equals("JL2")) {

                            // Raw value times 0.05, truncated to whole hours: 12345 gives 617.
                            double totalEngineHours = (int) (Integer.parseInt(currentValue) * 0.05);

                            if (totalEngineHours >= 1 && totalEngineHours < 100000) {

                                ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(totalEngineHours));
                            }

                            source += " ENG_HOURS = " + String.valueOf(totalEngineHours);
                        }

                    }
                } else {

                    // Without a %CI header the fields are positional: 22 is RPM, 23 speed, 24
                    // odometer, 25 engine hours and 26 VIN. Each is read only if the line is long
                    // enough to hold it and all the fields before it.
                    int rpmValue = (int)(Integer.parseInt(dataValue) * 0.125);

                    if(rpmValue >= 0) {

                        ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpmValue), true);

                        source += " RPM = " + String.valueOf(rpmValue);

                    }

                    if (_data.length > 23) {

                        // Integer division happens before conversion, and the 0 to 249 range check
                        // applies to that unconverted value.
                        int speedValue = Integer.parseInt(_data[23])/256;

                        if(speedValue >= 0 && speedValue < 250) {

                            ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(Utils.ConvertKmhToMPH(speedValue)));

                            source += " SPEED = " + String.valueOf(speedValue);
                        }

                        if (_data.length > 24) {

                            double odometer = Utils.ConvertKmToMiles(Integer.parseInt(_data[24]));

                            if(odometer >= 1 && odometer < 10000000) {
                                ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometer));
                            }

                            source += " ODO = " + String.valueOf(odometer);

                            if (_data.length > 25) {

                                // Same 0.05 scale as JL2; the int cast truncates before the value
                                // becomes a double.
                                int stringHours = (int) (Integer.parseInt(_data[25]) * 0.05);

                                double hours = Double.valueOf(stringHours);

                                if(hours >= 1 && hours < 100000) {
                                    ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(hours));
                                }

                                source += " ENG_HOURS = " + String.valueOf(hours);

                                if (_data.length > 26) {

                                    String vin = _data[26];

                                    // Needs more than 15 characters before cleanup. Asterisks are
                                    // then removed and whitespace trimmed, so the published VIN
                                    // can be shorter than 16 characters.
                                    if (vin != null && vin.length() > 15) {

                                        vin = vin.replace("*", "");
                                        vin = vin.trim();

                                        ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));

                                    }

                                }

                            }

                        }

                    }
                }

                Utils.CreateECMLogFile(source);

                ApolloLogger.getInstance().d(getClass().getSimpleName(), source + " :: " + System.currentTimeMillis() + " :: " + new java.util.Date().toString());

            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("AXGattBluetooth.processECMLine: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, ".processECMLine().", ex);
        }
    }

    /**
     * Writes the bus-type query to RX. The $OBDS reply comes back as a TX notification, and
     * processData sets busType from it.
     */
    private void getBusType(){

        if(mBluetoothGatt != null && mRxCharacteristic != null) {

                String msg = "AT$OBDS=?\r\n";

                mRxCharacteristic.setValue(msg);
                mBluetoothGatt.writeCharacteristic(mRxCharacteristic);

        }

    }

    /**
     * Enables notifications locally, then writes ENABLE_NOTIFICATION_VALUE to the TX descriptor so
     * the device starts sending; onDescriptorWrite continues setup once the write completes. If
     * the descriptor is absent, the chain stops here and no bus-type query is sent.
     */
    private void subscribeTX(){

        if (mBluetoothGatt != null && mTxCharacteristic != null) {

            mBluetoothGatt.setCharacteristicNotification(mTxCharacteristic, true);

            BluetoothGattDescriptor descriptor = mTxCharacteristic.getDescriptor(DESCRIPTOR_UUID);

            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                mBluetoothGatt.writeDescriptor(descriptor);
            }

        }

    }

}
