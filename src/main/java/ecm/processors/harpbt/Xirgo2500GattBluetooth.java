/*
 * Reads live engine data from a Bluetooth LE device by polling one GATT characteristic and passing
 * the decoded values to ECMDataManager. connect() opens the link with the shared callback. Once
 * connected, the callback discovers services, and if the expected service is present it starts the
 * first read of the live-record characteristic. Each read result is decoded from MessagePack into
 * Xirgo2500Data, range-checked values are forwarded and logged, and another read of the same
 * characteristic is queued, so reads chain one after another while the link stays up.
 * mBluetoothGatt and connectionState are shared by the public methods and the callback, and
 * isConnected() gates every follow-up read.
 */
package ecm.processors.harpbt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.google.gson.Gson;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.msgpack.MessagePack;
import org.msgpack.type.Value;
import org.msgpack.unpacker.Unpacker;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

public class Xirgo2500GattBluetooth {

    private static final String TAG = "Xirgo2500GattBluetooth";
    /**
     * Single shared instance, created on the first getInstance() call.
     */
    private static Xirgo2500GattBluetooth instance = null;
    private BluetoothGatt mBluetoothGatt;

    /**
     * Last non-empty firmware string seen in a decoded record; getInstance() sets it to an empty
     * string when it creates the instance.
     */
    private String firmwareVersion;

    /**
     * Creates the instance lazily on first use. If creation throws, the error is reported and the
     * current value of instance is returned, which may be null.
     */
    public static Xirgo2500GattBluetooth getInstance() {
        try {
            if (instance == null) {
                instance = new Xirgo2500GattBluetooth();
                instance.firmwareVersion = "";
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("Xirgo2500GattBluetooth.getInstance(): ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return instance;
    }
    /**
     * Setup continues only on devices that expose this service; the live-record characteristic
     * below is looked up inside it.
     */
    private final UUID SERVICE_UUID = UUID.fromString("9e675d27-6168-435f-aeab-8b3b55b88352");
    private final UUID ELD_LIVEREC_UUID = UUID.fromString("edf3390e-7595-44ec-b0ec-78c0994ec480");

    private final UUID DESCRIPTOR_UUID = UUID.fromString("00002901-0000-1000-8000-00805f9b34fb");


    /**
     * Connection State Variables
     */
    private int connectionState = BluetoothProfile.STATE_DISCONNECTED;

    /**
     * BluetoothGattCallback
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // A device without SERVICE_UUID stays connected but idle, because no read is started. On
        // success the step counter is reset first, so a repeated discovery starts again from step
        // zero.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            try {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    BluetoothGattService mService = gatt.getService(SERVICE_UUID);
                    if (mService == null) {
                        return;
                    }
                    reset();
                    EnableDescriptorNotification(gatt);
                } else {
                    Utils.SendErrorToFirebaseCrashlytics("Xirgo2500GattBluetooth.onServicesDiscovered(). Status: ", String.valueOf(status));
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("Xirgo2500GattBluetooth.onServicesDiscovered(): ", e.getMessage());
            }
        }

        // Starts a characteristic read rather than a descriptor write; this first read begins the
        // polling chain that processECMCharacteristic keeps going. If the characteristic is
        // missing, advance() moves mState to 1, the recursive call then fails the step-zero check,
        // and recursion ends after one level.
        private void EnableDescriptorNotification(BluetoothGatt gatt) {
            try {
                if (mState == ENABLE_NOTIFICATION_FOR_ORIGINAL) {
                    final BluetoothGattService mService = gatt.getService(SERVICE_UUID);
                    if (mService != null) {
                        BluetoothGattCharacteristic mCharacteristic = mService.getCharacteristic(ELD_LIVEREC_UUID);

                        if (mCharacteristic != null) {
                            gatt.readCharacteristic(mCharacteristic);
                        } else {
                            advance();
                            EnableDescriptorNotification(gatt);
                        }
                    }
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("Xirgo2500GattBluetooth.EnableCharacteristic(): ", e.getMessage());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        // Only successful reads that carry a value are processed. A failed read queues no
        // follow-up, so polling stops until services are discovered again.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS && characteristic != null && characteristic.getValue() != null) {
                processECMCharacteristic(characteristic);
            }
        }

        // Left empty: values arrive only through reads.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }

        // CONNECTED and CONNECTING are recorded only with GATT_SUCCESS, and a failed status leaves
        // connectionState unchanged. Service discovery has to follow a successful connect, because
        // the read chain starts in onServicesDiscovered.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            try {
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            connectionState = BluetoothProfile.STATE_CONNECTED;
                            mBluetoothGatt.discoverServices();
                        }
                        break;
                    case BluetoothProfile.STATE_CONNECTING:
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            connectionState = BluetoothProfile.STATE_CONNECTING;
                        }
                        break;
                    // Any disconnect, whatever its status, closes and drops the GATT handle, so a
                    // later connect() has to create a new one.
                    case BluetoothProfile.STATE_DISCONNECTED:
                        connectionState = BluetoothProfile.STATE_DISCONNECTED;
                        if (mBluetoothGatt != null) {
                            mBluetoothGatt.close();
                        }
                        mBluetoothGatt = null;
                        break;
                    case BluetoothProfile.STATE_DISCONNECTING:
                        connectionState = BluetoothProfile.STATE_DISCONNECTING;
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("Xirgo2500GattBluetooth.onConnectionStateChange(): ", e.getMessage());
            }
        }

        /**
         * DESCRIPTORS
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            try {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    advance();
                    if (mState <= TASKS_COMPLETED) {
                        EnableDescriptorNotification(gatt);
                    }
                } else {
                    Utils.SendErrorToFirebaseCrashlytics("Xirgo2500GattBluetooth.onCharacteristicWrite(). Status: ", String.valueOf(status));
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("Xirgo2500GattBluetooth.onCharacteristicWrite(): ", e.getMessage());
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        // Both constants are 0, so step zero is the only step. It is the step in which the first
        // read starts, and the limit up to which onDescriptorWrite re-enters setup.
        private static final int ENABLE_NOTIFICATION_FOR_ORIGINAL = 0;
        private static final int TASKS_COMPLETED = 0;



        // Setup step counter. reset() sets it to 0 on each discovery, and advance() raises it by
        // one.
        private int mState = 0;

        private void reset() {
            mState = 0;
        }

        private void advance() {
            mState++;
        }

    };

    /**
     * Queues the next read. Nothing happens when the link is down, the handle is null, or the
     * service or characteristic is absent, and in that case the polling chain ends.
     */
    private void performNotificationRequest(UUID SERVICE_UUID, UUID CHAR_UUID) {
        if (isConnected() && this.mBluetoothGatt != null) {
            BluetoothGattService mService = this.mBluetoothGatt.getService(SERVICE_UUID);
            if (mService != null) {
                BluetoothGattCharacteristic mCharacteristic = mService.getCharacteristic(CHAR_UUID);
                if (mCharacteristic != null) {
                    this.mBluetoothGatt.readCharacteristic(mCharacteristic);
                }
            }
        }
    }

    /**
     * Decodes one MessagePack value. It returns null on an empty map, on a null Gson result or on
     * any exception; exceptions are reported and logged.
     */
    public Xirgo2500Data deserializeGenericMap(byte[] bytes) {
        try {
            MessagePack msgepack = new MessagePack();
            //Creating an unpacker
            Unpacker unpacker = msgepack.createUnpacker(new java.io.ByteArrayInputStream(bytes));

            //Deserializing to generic map
            Value de = unpacker.readValue();
            // asMapValue throws when the top-level value is not a map, and the catch below turns
            // that into a null result.
            Map<Value, Value>  valueMapMain = de.asMapValue();
            if (valueMapMain != null && valueMapMain.values().size() > 0){

                Gson gson = new Gson();
                // Gson parses the map's text form as JSON, so the payload's keys must match the
                // fields of Xirgo2500Data for those fields to be filled.
                Xirgo2500Data data = gson.fromJson(valueMapMain.toString(), Xirgo2500Data.class);
                if (data != null) return data;
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("Xirgo2500GattBluetooth.deserializeGenericMap(): ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return null;
    }


    /**
     * Reads the raw bytes, logs them as hex, and forwards each present field that passes its range
     * check. The log text lists every present field, whether or not it was forwarded.
     */
    private void processECMCharacteristic(BluetoothGattCharacteristic characteristic) {
        try {
            // An empty value skips everything, including the next read, so polling stops.
            if (characteristic != null && characteristic.getValue() != null && characteristic.getValue().length > 0) {
                String hexString = Utils.bytesToHex(characteristic.getValue());
                ApolloLogger.getInstance().i(TAG, "processECMCharacteristic: " + hexString);
                String log = "";

                Xirgo2500Data eldData = deserializeGenericMap(characteristic.getValue());
                if (eldData != null) {
                    //IN KMH
                    if (eldData.getSpeed() != null) {
                        // intValue truncates, so 88.9 km/h becomes 88. Only values from 0 up to
                        // but not including 250 km/h are converted to mph and forwarded.
                        double speedkm = eldData.getSpeed().intValue();
                        if (speedkm >= 0 && speedkm < 250) {
                            ECMDoubleValue speedValue = new ECMDoubleValue(Utils.ConvertKmhToMPH(speedkm));
                            ECMDataManager.getInstance().OnSpeed(speedValue);
                        }
                        log += " SPEED(Km) = " + speedkm;
                    }
                    //In meter
                    if (eldData.getOdometerData() != null && eldData.getOdometerData().length > 1){
                        // Index 1 of the odometer array holds meters, so the array needs at least
                        // two entries. For example, 160934 m becomes 160.934 km before the mile
                        // conversion, and the result is forwarded only if it is at least 1 and
                        // below 10,000,000 miles.
                        double odometerM = eldData.getOdometerData()[1].intValue();
                        if (odometerM > 0) {
                            double odometerK = (odometerM / 1000);
                            double odometerMiles = Utils.ConvertKmToMiles(odometerK);

                            if (odometerMiles >= 1 && odometerMiles < 10000000) {
                                ECMDoubleValue odometerValue = new ECMDoubleValue(odometerMiles);
                                ECMDataManager.getInstance().OnOdometer(odometerValue);
                            }
                        }
                        log += " BUS ODO(meter) = " + odometerM;
                    }
                    if (eldData.getRpm() != null) {
                        // Negative RPM is not forwarded but is still logged.
                        int rpm = eldData.getRpm();
                        if (rpm >= 0) {
                            ECMDoubleValue rpmValue = new ECMDoubleValue(rpm);
                            ECMDataManager.getInstance().OnRPM(rpmValue,true);
                        }
                        log += " RPM = " + rpm;
                    }

                    if (eldData.getEngineHour2() != null && eldData.getEngineHour2().length > 0) {
                        // The first entry is truncated and forwarded only if it is at least 1 and
                        // below 100000 hours.
                        double engineHours = eldData.getEngineHour2()[0].intValue();
                        if (engineHours >= 1 && engineHours < 100000) {
                            ECMDoubleValue engineHoursValue = new ECMDoubleValue(engineHours);
                            ECMDataManager.getInstance().OnTotalEngineHours(engineHoursValue);
                        }
                        log += " ENG_HOURS = " + engineHours;
                    }

                    if (eldData.getVin() != null) {
                        // Only VINs of 16 or more characters are forwarded; shorter ones are only
                        // logged.
                        if (eldData.getVin().length() > 15) {
                            ECMDataManager.getInstance().OnVIN(new ECMStringValue(eldData.getVin()));
                        }
                        log += " VIN = " + eldData.getVin();
                        ApolloLogger.getInstance().i(TAG, "ALL DATA ECM LOGS: " + log);
                    }

                    if (eldData.getFirmware() != null) {
                        //Record only valid firmware
                        if (eldData.getFirmware().length() > 0) {
                            // An empty firmware string keeps the previously stored value.
                            this.firmwareVersion = eldData.getFirmware();
                        }
                        log += " FIRMWARE = " + eldData.getFirmware();
                        ApolloLogger.getInstance().i(TAG, "ALL DATA ECM LOGS: " + log);
                    }
                }

                // Queues the next read, so each processed record triggers the next one; this runs
                // even when decoding returned null.
                performNotificationRequest(SERVICE_UUID, ELD_LIVEREC_UUID);
                // log stays empty when nothing was decoded, and it is written anyway.
                Utils.CreateECMLogFile(log);
                ApolloLogger.getInstance().d(this.getClass().getSimpleName(), (log + " :: " + System.currentTimeMillis() + " :: " + new Date().toString()));
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("Xirgo2500GattBluetooth.processECMCharacteristic(): ", e.getMessage());
            // Queues the read again after a failure, so one bad record does not stop polling.
            performNotificationRequest(SERVICE_UUID, ELD_LIVEREC_UUID);
        }
    }


    /**
     * Reads the given characteristic object directly while the link and service are still present,
     * skipping the characteristic lookup that performNotificationRequest does.
     */
    private void retryGetNotificationRequest(UUID SERVICE_UUID, BluetoothGattCharacteristic characteristic) {
        if (isConnected() && this.mBluetoothGatt != null && characteristic != null) {
            if (this.mBluetoothGatt.getService(SERVICE_UUID) != null) {
                this.mBluetoothGatt.readCharacteristic(characteristic);
            }
        }
    }




    /**
     * Any existing handle is closed before the new connection is opened. autoConnect is false, so
     * the connection is attempted directly, and all events go to the shared instance's callback.
     */
    public void connect(BluetoothDevice device) {
        if (device != null) {
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
            }
            mBluetoothGatt = device.connectGatt(MyApplication.GetAppContext(), false, getInstance().mGattCallback);
        }
    }

    /**
     * close() follows disconnect() immediately, so the state is set here instead of waiting for
     * the disconnect callback. Calling it with no handle does nothing.
     */
    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            connectionState = BluetoothProfile.STATE_DISCONNECTED;
        }
    }


    /**
     * Also true while the state is CONNECTING, so follow-up reads can be attempted before the
     * connection has finished.
     */
    public boolean isConnected() {
        return mBluetoothGatt != null && (connectionState == BluetoothProfile.STATE_CONNECTED || connectionState == BluetoothProfile.STATE_CONNECTING);
    }


}
