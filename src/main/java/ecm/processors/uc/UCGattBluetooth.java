/*
 * Runs one Bluetooth LE link to an engine data device: it connects, turns on notifications for one
 * characteristic, and turns the text it receives into values for ECMDataManager. Control moves
 * through the callback in this order: connect opens the link, a successful connect starts service
 * discovery, discovery triggers the descriptor write, and each confirmed write advances a small
 * step counter. Notified bytes are added to a shared text buffer, cut into records at each "<\r",
 * and parsed by processECMCharacteristic. The singleton instance holds the link handle, the
 * connection state and the buffer, so getInstance must run before connect.
 */
package ecm.processors.uc;

import android.annotation.SuppressLint;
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
import ecm.processors.ProcessorsUtils;

import java.util.UUID;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

public class UCGattBluetooth {
    private final static String TAG = "UCGattBluetooth";
    /**
     * Link handle set by connect and closed and nulled on any disconnect, so isConnected reports
     * false whenever it is null.
     */
    private BluetoothGatt mBluetoothGatt;
    private final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private final UUID ECM_UUID = UUID.fromString("c9b88775-394a-49cc-a0e9-17d75c91a6a6");
    /**
     * 0x2902 is the standard Client Characteristic Configuration Descriptor, which the device must
     * have written before it sends notifications.
     */
    private final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Last reported BluetoothProfile state; it starts at 0, which is STATE_DISCONNECTED on
     * Android.
     */
    private int connectionState = 0;
    /**
     * Holds text after the last "<\r" until the next notification ends the record; getInstance
     * sets it to "" so the first += does not start with "null".
     */
    private String buffer;

    private static UCGattBluetooth instance;

    /**
     * Creates the instance lazily on first use; if creation throws, the error is logged and
     * whatever instance holds is returned, which may be null.
     */
    public static UCGattBluetooth getInstance() {
        try {
            if (instance == null) {
                instance = new UCGattBluetooth();
                instance.buffer = "";
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("UCGattBluetooth.getInstance(): ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, ".getInstance:", e);
        }
        return instance;
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // Setup step counter: 0 means notifications on ECM_UUID are still to be enabled, and any
        // higher value means setup is finished.
        private int mState = 0;

        // In step 0 this enables local notification and writes ENABLE_NOTIFICATION_VALUE to the
        // descriptor; onDescriptorWrite then advances to 1 and calls back in, and the call ends at
        // default. If the descriptor is missing, nothing is written, no onDescriptorWrite follows,
        // and the step stays 0.
        private void EnableDescriptorNotification(BluetoothGatt gatt) {
            try {
                switch (mState) {
                    case 0:
                        BluetoothGattService gattService = gatt.getService(SERVICE_UUID);
                        if (gattService != null) {
                            BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(ECM_UUID);
                            if (characteristic != null) {
                                gatt.setCharacteristicNotification(characteristic, true);
                                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(DESCRIPTOR_UUID);
                                if (descriptor != null) {
                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    // The write is asynchronous and its outcome is only reported
                                    // to onDescriptorWrite.
                                    gatt.writeDescriptor(descriptor);
                                }
                            } else {
                                // Moving to step 1 before the recursive call makes that call land
                                // on default, so a missing characteristic ends setup instead of
                                // recursing forever.
                                advance();
                                EnableDescriptorNotification(gatt);
                            }
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("UCGattBluetooth.EnableCharacteristic(): ", e.getMessage());
                ApolloLogger.getInstance().e(TAG, ".EnableCharacteristic:", e);
            }
        }

        private void advance() {
            mState++;
        }

        private void reset() {
            mState = 0;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            try {
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            connectionState = BluetoothProfile.STATE_CONNECTED;
                            // Discovery starts only after a successful connect, and its result is
                            // delivered to onServicesDiscovered.
                            mBluetoothGatt.discoverServices();
                        }
                        break;
                    case BluetoothProfile.STATE_CONNECTING:
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            connectionState = BluetoothProfile.STATE_CONNECTING;
                        }
                        break;
                    // Runs whatever the status, so a failed or dropped link always releases its
                    // handle and the next connect builds a fresh one.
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
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("UCGattBluetooth.onConnectionStateChange(): ", e.getMessage());
                ApolloLogger.getInstance().e(TAG, ".onConnectionStateChange:", e);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            try {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    BluetoothGattService gattService = gatt.getService(SERVICE_UUID);
                    if (gattService != null) {
                        // Returning to step 0 makes each new discovery repeat the descriptor setup
                        // from the start.
                        reset();
                        EnableDescriptorNotification(gatt);
                    }
                } else {
                    Utils.SendErrorToFirebaseCrashlytics("UCGattBluetooth.onServicesDiscovered(). Status: ", String.valueOf(status));
                    ApolloLogger.getInstance().e(TAG, "onServicesDiscovered(). Status: " + String.valueOf(status));
                }


            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("UCGattBluetooth.onServicesDiscovered(): ", e.getMessage());
                ApolloLogger.getInstance().e(TAG, ".onServicesDiscovered:", e);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

            try {
                // Only a successful write moves setup on; a failed status is logged and leaves the
                // step unchanged.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    advance();
                    EnableDescriptorNotification(gatt);
                } else {
                    Utils.SendErrorToFirebaseCrashlytics("UCGattBluetooth.onCharacteristicWrite(). Status: ", String.valueOf(status));
                    ApolloLogger.getInstance().e(TAG, ".onCharacteristicWrite(). Status: " + String.valueOf(status));
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("UCGattBluetooth.onCharacteristicWrite(): ", e.getMessage());
                ApolloLogger.getInstance().e(TAG, ".onCharacteristicWrite:", e);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            try {
                // Bytes are decoded with the platform default charset, and notifications from
                // other characteristics are ignored.
                byte[] data = characteristic.getValue();

                if (data != null && data.length > 0) {
                    if (characteristic.getUuid().equals(ECM_UUID)) {
                        String message = new String(data, 0, data.length);
                        ApolloLogger.getInstance().i(TAG, "processECMCharacteristic: " + message);
                        buffer += message;

                        // Each record before a "<\r" goes on on its own and the tail stays
                        // buffered for the next notification; with buffer "a,b<\rc" the index is
                        // 3, "a,b" is processed and "c" is kept.
                        while (buffer.contains("<\r")) {
                            int index = buffer.indexOf("<\r");
                            String searchString = buffer.substring(0, index);
                            buffer = buffer.substring(index + 2);

                            processECMCharacteristic(searchString);
                        }
                    }
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("UCGattBluetooth.onCharacteristicWrite(): ", e.getMessage());
                ApolloLogger.getInstance().e(TAG, ".onCharacteristicWrite():", e);
            }
        }
    };

    /**
     * Records with fewer than 8 comma fields are dropped. Each field is range-checked before it is
     * sent on. A parse failure aborts the rest of the record: with "a,b,VIN,1,x,..." the engine
     * state is already sent when parseInt("x") throws, so RPM, odometer, speed and hours are
     * skipped.
     */
    private void processECMCharacteristic(String message) {
        try {
            // Fields: [2] VIN, [3] engine state, [4] RPM, [5] odometer (km), [6] speed (km/h), [7] engine hours
            String[] values = message.split(",");
            if (values.length > 7) {
                String vin = values[2];
                if (vin != null) {
                    if (vin.length() > ProcessorsUtils.MAX_VIN_LENGTH) {
                        // The VIN is forwarded only when its length exceeds MAX_VIN_LENGTH.
                        ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));
                    }
                }

                int state = Integer.valueOf(values[3]);
                // Only the value 1 counts as engine on; any other integer is reported as off.
                ECMDataManager.getInstance().OnEngineState(state == 1);

                int rpm = Integer.parseInt(values[4]);
                if (rpm >= ProcessorsUtils.MIN_RPM) {
                    ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), false);
                }

                double odometerMiles = Utils.ConvertKmToMiles(Double.valueOf(values[5]));
                // The value is converted from km first, so MAX_ODOMETER is compared in miles; for
                // example, 160.9344 km becomes about 100 miles.
                if (odometerMiles < ProcessorsUtils.MAX_ODOMETER) {
                    ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometerMiles));
                }

                double speedMph = Utils.ConvertKmhToMPH(Double.valueOf(values[6]));
                // The lower bound is inclusive and the upper bound exclusive, both in mph after
                // conversion from km/h.
                if (speedMph >= ProcessorsUtils.MIN_SPEED && speedMph < ProcessorsUtils.MAX_SPEED) {
                    ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speedMph));
                }

                double engineHours = Double.valueOf(values[7]);
                // Engine hours are passed through without conversion, with an inclusive minimum
                // and an exclusive maximum.
                if (engineHours >= ProcessorsUtils.MIN_ENGINE_HOURS && engineHours < ProcessorsUtils.MAX_ENGINE_HOURS) {
                    ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engineHours));
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("UCGattBluetooth.processECMCharacteristic(): ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, ".processECMCharacteristic():", e);
        }
    }

    @SuppressLint("MissingPermission")
    public void connect(BluetoothDevice mDevice) {
        if (mDevice != null) {
            instance.buffer = "";
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
            }
            mBluetoothGatt = mDevice.connectGatt(MyApplication.GetAppContext(), false, getInstance().mGattCallback);
        }
    }

    @SuppressLint("MissingPermission")
    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            connectionState = BluetoothProfile.STATE_DISCONNECTED;
            buffer = "";
        }
    }

    public boolean isConnected() {
        // A link that is still connecting also counts as connected here.
        return mBluetoothGatt != null && (connectionState == BluetoothProfile.STATE_CONNECTED || connectionState == BluetoothProfile.STATE_CONNECTING);
    }
}
