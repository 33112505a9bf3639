/*
 * Keeps one shared Bluetooth LE GATT connection to a vehicle data module and polls it with an
 * endless chain of characteristic reads, passing decoded speed, odometer, RPM, engine hours and
 * VIN to ECMDataManager. connect opens the link, and the callback then discovers services and
 * enables notifications on one characteristic by writing its configuration descriptor. Only after
 * that write succeeds does it issue the first read. Each successful read lands in
 * processECMCharacteristic, which decodes the value, logs it and requests the next characteristic
 * in the order speed, odometer, RPM, engine hours, VIN, then speed again. The public methods and
 * the callback share the connection state, the GATT handle and the raw-data log string as instance
 * fields.
 */
package ecm.processors.harpbt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;

import java.util.Date;
import java.util.UUID;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

/**
 * Used through getInstance; connect hands over the singleton's own callback, so every GATT event
 * updates this one object's fields.
 */
public class HarpBTGattBluetooth {

    private static final String TAG = "HarpBTGattBluetooth";

    private static HarpBTGattBluetooth instance;
    private String dtcBuffer;
    private BluetoothGatt mBluetoothGatt;

    private final UUID SERVICE_UUID = UUID.fromString("a59611ba-78b7-4fd2-96fb-9b0f66d2311e");
    private final UUID VIN_UUID = UUID.fromString("a9b9f487-5e60-43d5-a249-4d1d3f317d7e");
    private final UUID SPEED_UUID = UUID.fromString("5eed6ea2-0390-11e5-8418-1697f925ec7b");
    private final UUID ODO_UUID = UUID.fromString("5eed6d4e-0390-11e5-8418-1697f925ec7b");
    private final UUID RPM_UUID = UUID.fromString("31e6e24b-f2fb-4bb9-a16b-9d17a9c4e4ad");
    private final UUID EH_UUID = UUID.fromString("95dbace5-fcee-467f-bbe9-fe42e195bb04");
    private final UUID ECM_UUID = UUID.fromString("5eed70e6-0390-11e5-8418-1697f925ec7b");
    /**
     * Standard Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
     * to it asks the peripheral to send notifications.
     */
    private final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Holds the last state reported to the callback or set by disconnect; together with a non-null
     * mBluetoothGatt it decides isConnected, which gates every read request.
     */
    private int connectionState = BluetoothProfile.STATE_DISCONNECTED;

    private UUID DTC_SERVICE_UUID = UUID.fromString("569A1103-B87F-490C-92CB-11BA5EA5167C");
    private UUID DTC_UUID = UUID.fromString("569A3001-B87F-490C-92CB-11BA5EA5167C");
    private UUID DTC_RX_UUID = UUID.fromString("569A3000-B87F-490C-92CB-11BA5EA5167C");
    private String dtcEndLine = "OK\r\n";

    private double derivedOdometer = 0;
    /**
     * Raw hex of each characteristic read during one speed-to-VIN pass; it is logged and emptied
     * when the VIN arrives, and emptied on disconnect.
     */
    private String allData = "";

    /**
     * Creates the single instance lazily on first call and starts it with an empty dtcBuffer; on
     * an exception it logs and returns whatever instance holds.
     */
    public static HarpBTGattBluetooth getInstance() {

        try {
            if (instance == null) {
                instance = new HarpBTGattBluetooth();
                instance.dtcBuffer = "";
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HarpBTGattBluetooth.getInstance(): ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }


        return instance;
    }

    /**
     * Starts one asynchronous read of the given characteristic, whose value comes back through
     * onCharacteristicRead. If the link is down or the handle, service or characteristic is
     * missing, it returns quietly without retrying, so the read chain ends there until something
     * issues another request.
     */
    private void performNotificationRequest(UUID serviceUUID, UUID serviceCharacteristic) {

        //If Disconnected - just exit with no changes
        if (!isConnected())
            return;

        if (mBluetoothGatt == null)
            return;

        BluetoothGattService service = mBluetoothGatt.getService(serviceUUID);

        if (service == null)
            return;

        final BluetoothGattCharacteristic characteristic = service.getCharacteristic(serviceCharacteristic);

        if (characteristic == null)
            return;

        mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Decodes one read result by its UUID and, at the end of each recognized branch, requests the
     * next characteristic, so each read callback starts one new read. A value too short for its
     * branch matches nothing and no next read is requested; the empty log line is still written.
     */
    private void processECMCharacteristic(BluetoothGattCharacteristic characteristic) {

        try {

            if (characteristic == null || (characteristic != null && characteristic.getValue() == null))
                return;

            if (characteristic.getValue().length <= 0)
                return;

            String data = Utils.bytesToHex(characteristic.getValue());
            String log = "";


            ApolloLogger.getInstance().i(TAG, "processECMCharacteristic: " + data);

            // Speed uses the first two bytes (four hex characters), byte-swapped and read as
            // tenths of a km/h: a parsed value of 655 gives 65.5 km/h, which passes the 0 to 250
            // filter and is reported in mph.
            if (characteristic.getUuid().equals(SPEED_UUID) && data.length() >= 4) {//Speed

                data = data.substring(0, 4);
                //Flip bytes into LSB Format
                data = Utils.flipHEX(data);
                //Convert hex to decimal
                int speed = Integer.parseInt(data, 16);

                double speedKMH = speed * 0.1; //kmh = 0.1Km resolution

                //Filter out Garbage
                if (speedKMH >= 0 && speedKMH < 250) {
                    ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(Utils.ConvertKmhToMPH(speedKMH)));
                }

                // allData keeps raw hex across the whole pass, while log holds only this read's
                // decoded value.
                allData += " SPEED(hex) = " + Utils.bytesToHex(characteristic.getValue());
                log += " SPEED(Km) = " + speedKMH;


                //Get Next bit of data
                performNotificationRequest(SERVICE_UUID, ODO_UUID);
            }
            //Data is in Reverse order
            else if (characteristic.getUuid().equals(ODO_UUID) && data.length() >= 8) {//Odometer

                // Four bytes read as meters. Integer.parseInt throws NumberFormatException for hex
                // above 7FFFFFFF, which falls to the catch below and restarts the pass at speed.
                data = data.substring(0, 8);
                //Flip bytes into LSB Format
                data = Utils.flipHEX(data);
                //Convert hex to decimal
                double odo = Integer.parseInt(data, 16);

                if (odo > 0) {

                    // Example: 160934 m becomes 160.934 km before the mile conversion; results
                    // outside 1 to 10,000,000 miles are dropped, but the next read is still
                    // requested.
                    double odoKm = odo / 1000;//meters -> Km

                    double odoMiles = Utils.ConvertKmToMiles(odoKm);

                    //Filter out Garbage
                    if (odoMiles >= 1 && odoMiles < 10000000) {
                        ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odoMiles));
                    }
                }

                allData += " BUS ODO(hex) = " + Utils.bytesToHex(characteristic.getValue());
                log += " BUS ODO(meter) = " + odo;

                //Get Next bit of data
                performNotificationRequest(SERVICE_UUID, RPM_UUID);
            }
            //Data is in Reverse order
            else if (characteristic.getUuid().equals(RPM_UUID) && data.length() >= 8) {//RPM

                // Four bytes read as a whole RPM count; parseInt of unsigned hex does not return a
                // negative value, so any value that parses is reported.
                data = data.substring(0, 8);
                //Flip bytes into LSB Format
                data = Utils.flipHEX(data);
                //Convert hex to decimal
                int rpm = Integer.parseInt(data, 16);

                if (rpm >= 0) {
                    ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm),true);
                }

                allData += " RPM(hex) = " + Utils.bytesToHex(characteristic.getValue());
                log += " RPM = " + rpm;

                //Get Next bit of data
                performNotificationRequest(SERVICE_UUID, EH_UUID);

            }
            //Data is in Reverse order
            else if(characteristic.getUuid().equals(EH_UUID) && data.length() >= 8) {//Engine Hours

                // The raw count is reported as total engine hours without scaling, and only when
                // it is at least 1 and below 100000.
                data = data.substring(0, 8);
                //Flip bytes into LSB Format
                data = Utils.flipHEX(data);
                //Convert hex to decimal
                double EH = Integer.parseInt(data, 16);

                if(EH >= 1 && EH < 100000) {
                    ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(EH));
                }

                allData += " ENG_HOURS(hex) = " + Utils.bytesToHex(characteristic.getValue());
                log += " ENG_HOURS = " + EH;

                //Get Next bit of data
                performNotificationRequest(SERVICE_UUID, VIN_UUID);
            }
            else if(characteristic.getUuid().equals(VIN_UUID) && data.length() >= 17) { //VIN

                //Convert hex to Ascii
                String vinChars = Utils.hexToAscii(data);

                //Chop off extra stuff
                String vin = vinChars.substring(0, Math.min(17, vinChars.length())).trim();

                //Filter out Garbage
                if(vin.length() > 15) {
                    // The length check above counts hex characters, so nine or more bytes pass it;
                    // after ASCII conversion the first 17 characters are kept and trimmed, and the
                    // VIN is accepted only if 16 or 17 remain.
                    ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));
                }

                allData += " VIN(Full) = " + Utils.bytesToHex(characteristic.getValue());
                log += " VIN = " + vin + "\n" + allData;

                // Only place where the whole pass's raw hex is logged, once per cycle.
                ApolloLogger.getInstance().i(TAG, "ALL DATA ECM LOGS: " + log);

                //Get Next bit of data
                performNotificationRequest(SERVICE_UUID, SPEED_UUID);
                // Clearing here starts the next pass's raw-hex buffer empty.
                allData = "";

            }


            //Ensure Acquired Data is appended to our log file
            Utils.CreateECMLogFile(log);
            // Runs for every read, including ones that matched no branch, in which case log is
            // empty.
            ApolloLogger.getInstance().d(this.getClass().getSimpleName(), log + " :: " + System.currentTimeMillis() + " :: " + new Date().toString());

        }

        catch (Exception e) {
            // Any exception, such as a NumberFormatException from parseInt, restarts the cycle at
            // speed so the chain is not left waiting.
            Utils.SendErrorToFirebaseCrashlytics("HarpBTGattBluetooth.processECMCharacteristic(): ", e.getMessage());

            //Getting exception - just move to next request
            performNotificationRequest(SERVICE_UUID,SPEED_UUID);
        }
    }

    /**
     * Reads the caller's characteristic object directly once the link, handle and service are
     * confirmed; unlike performNotificationRequest it does not look the characteristic up again.
     */
    private void retryGetNotificationRequest(UUID serviceUUID, BluetoothGattCharacteristic characteristic) {

        //If Disconnected - just exit with no changes
        if (!isConnected() || mBluetoothGatt == null || characteristic == null)
            return;

        BluetoothGattService service = mBluetoothGatt.getService(serviceUUID);

        if (service == null)
            return;

        mBluetoothGatt.readCharacteristic(characteristic);
    }

    // Various callback methods defined by the BLE API.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        // Setup step counter: reset to 0 when the data service is found, and advanced when the ECM
        // characteristic is missing or the descriptor write succeeds. Only step 0 does setup work.
        private int mState = 0;

        private void reset() {
            mState = 0;
        }

        private void advance() {
            mState++;
        }

        // At step 0 it turns on local notification for the ECM characteristic and writes the
        // configuration descriptor, and completion arrives in onDescriptorWrite. If the
        // characteristic is absent it advances to step 1 and recurses, which matches no case, so
        // no write happens and polling does not start. A missing descriptor likewise ends setup
        // without a write.
        private void EnableDescriptorNotification(BluetoothGatt gatt) {

            try {

                switch (mState) {
                    case 0:

                        BluetoothGattService service = gatt.getService(SERVICE_UUID);

                        if (service != null) {

                            final BluetoothGattCharacteristic characteristic = service.getCharacteristic(ECM_UUID);

                            if (characteristic != null) {
                                gatt.setCharacteristicNotification(characteristic, true);
                                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(DESCRIPTOR_UUID);

                                if (descriptor != null) {
                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    gatt.writeDescriptor(descriptor);
                                }
                            } else {
                                advance();
                                EnableDescriptorNotification(gatt);
                            }
                        }
                }

            }
            catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("HarpBTGattBluetooth.EnableCharacteristic(): ", e.getMessage());
            }

        }

        // Notifications enabled during setup arrive here and are ignored; all data comes from the
        // read chain.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);

                // Failed reads go no further and request no next characteristic, so the polling
                // loop stops at that point.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (characteristic != null && characteristic.getValue() != null) {
                        processECMCharacteristic(characteristic);
                    }
                }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:

                    try {
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            // Only a successful connect is recorded and followed by service
                            // discovery, which continues in onServicesDiscovered.
                            connectionState = BluetoothProfile.STATE_CONNECTED;
                            mBluetoothGatt.discoverServices();
                            }
                    }

                    catch (Exception e) {
                        Utils.SendErrorToFirebaseCrashlytics("HarpBTGattBluetooth.onConnectionStateChange(): ", e.getMessage());
                    }

                    break;

                case BluetoothProfile.STATE_CONNECTING:
                    try {
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            connectionState = BluetoothProfile.STATE_CONNECTING;
                        }
                    }
                    catch (Exception e) {
                        Utils.SendErrorToFirebaseCrashlytics("HarpBTGattBluetooth.onConnectionStateChange(): ", e.getMessage());
                    }
                    break;

                case BluetoothProfile.STATE_DISCONNECTED:

                    try {
                        // On any disconnect, whatever the status, the handle is closed and
                        // cleared, so isConnected turns false and later read requests return
                        // without acting.
                        connectionState = BluetoothProfile.STATE_DISCONNECTED;

                        if (mBluetoothGatt != null) {
                            mBluetoothGatt.close();
                        }

                        mBluetoothGatt = null;
                    }

                    catch (Exception e) {
                        Utils.SendErrorToFirebaseCrashlytics("HarpBTGattBluetooth.onConnectionStateChange(): ", e.getMessage());
                    }

                    break;

                case BluetoothProfile.STATE_DISCONNECTING:
                    try {
                        connectionState = BluetoothProfile.STATE_DISCONNECTING;
                    }
                    catch (Exception e) {
                        Utils.SendErrorToFirebaseCrashlytics("HarpBTGattBluetooth.onConnectionStateChange(): ", e.getMessage());
                    }
                    break;

                default:
            }

        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {


            try {
                // A successful write moves the counter from 0 to 1, so the first branch runs and
                // polling starts at speed; a failed write is only reported and nothing is read.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    //Move to the next bit of setting up the Notification
                    advance();

                    //We've got some more stuff to Acquire
                    if (mState > 0) {
                        performNotificationRequest(SERVICE_UUID,SPEED_UUID);
                    } else {
                        EnableDescriptorNotification(gatt);
                    }
                } else {
                    Utils.SendErrorToFirebaseCrashlytics("HarpBTGattBluetooth.onCharacteristicWrite(). Status: ", String.valueOf(status));
                }
            }
            catch(Exception e){
                Utils.SendErrorToFirebaseCrashlytics("HarpBTGattBluetooth.onCharacteristicWrite(): ",e.getMessage());
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            try {
                if (status == BluetoothGatt.GATT_SUCCESS) {

                    BluetoothGattService service = gatt.getService(SERVICE_UUID);

                    // Setup begins only if the data service is present; reset sets the counter
                    // back to 0 so a reconnect repeats the descriptor step.
                    if (service != null) {
                        reset();
                        EnableDescriptorNotification(gatt);
                    }

                } else {
                    Utils.SendErrorToFirebaseCrashlytics("HarpBTGattBluetooth.onServicesDiscovered(). Status: ", String.valueOf(status));
                }
            }

            catch(Exception e){
                Utils.SendErrorToFirebaseCrashlytics("HarpBTGattBluetooth.onServicesDiscovered(): ",e.getMessage());
            }
        }
    };

    /**
     * Closes any previous handle before opening a new one, so only one GATT client is held.
     * autoConnect is false, so Android makes one direct attempt, and connectionState stays as it
     * was until onConnectionStateChange reports.
     */
    public void connect(BluetoothDevice device) {

        if (device != null) {
            dtcBuffer = "";
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
            }
            mBluetoothGatt = device.connectGatt(MyApplication.GetAppContext(), false, getInstance().mGattCallback);
        }
    }

    /**
     * Closes right after requesting disconnect and clears the state here rather than waiting for
     * the callback; it does nothing if no handle exists.
     */
    public void disconnect() {

        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            connectionState = BluetoothProfile.STATE_DISCONNECTED;
            allData = "";
        }
    }



    /**
     * CONNECTING counts as connected, so reads may be attempted while the link is still forming; a
     * null handle always means not connected.
     */
    public boolean isConnected() {
        return (mBluetoothGatt != null && (connectionState == BluetoothProfile.STATE_CONNECTED || connectionState == BluetoothProfile.STATE_CONNECTING));
    }
}
