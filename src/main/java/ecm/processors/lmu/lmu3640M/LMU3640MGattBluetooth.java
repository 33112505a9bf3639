/*
 * Maintains one Bluetooth LE link to a device exposing SERVICE_UUID and converts its notification
 * stream into readings passed to ECMDataManager. connect() creates the GATT handle; the callback
 * then discovers services, subscribes to TX and writes credits to RX, each step triggered by the
 * success of the one before. Incoming payloads are accumulated as hex text in a shared buffer from
 * which complete messages are cut and parsed by processData. A remote disconnect frees the handle
 * and also sets BluetoothConnectionManager's reconnect attempts to 5, while disconnect() tears the
 * link down locally.
 */
package ecm.processors.lmu.lmu3640M;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import ecm.connection.BluetoothConnectionManager;
import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.processors.ProcessorsUtils;

import java.util.Date;
import java.util.UUID;
import java.util.regex.Pattern;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

import static utils.Utils.SendErrorToFirebaseCrashlytics;

/**
 * Accessed as a single shared instance through getInstance(); every method and the callback object
 * work on the same fields.
 */
public class LMU3640MGattBluetooth {
    private static final String TAG = "LMU3640MGattBluetooth";
    private static LMU3640MGattBluetooth instance;
    /**
     * DESCRIPTOR_UUID is the Client Characteristic Configuration descriptor (0x2902).
     */
    private UUID
            SERVICE_UUID = UUID.fromString("F3B3DC00-0451-1126-4029-BAB249EA4311"),
            DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
            LMU3640_TX_UUID = UUID.fromString("F3B3DC01-0451-1126-4029-BAB249EA4311"),
            LMU3640_RX_UUID = UUID.fromString("F3B3DC02-0451-1126-4029-BAB249EA4311");

    /**
     * Assigned during service discovery and cleared only on a remote disconnect; methods that use
     * them return early while they are null.
     */
    private BluetoothGattCharacteristic mRxCharacteristic, mTxCharacteristic;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Written by the callback and by disconnect(); isConnected() reads it.
     */
    private int connectionState = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * Hex text received since the last processed message. Each processed message is removed from
     * it, and disconnect() clears it.
     */
    private String buffer = "";

    /**
     * Creates the instance on first call without synchronization; a construction failure is
     * reported and null returned.
     */
    public static LMU3640MGattBluetooth getInstance() {
        try {
            if (instance == null) {
                instance = new LMU3640MGattBluetooth();
                instance.buffer = "";
            }
        } catch (Exception exception) {
            SendErrorToFirebaseCrashlytics("LMU3640MGattBluetooth.getInstance(): ", exception.getMessage());
            ApolloLogger.getInstance().e(TAG, ".getInstance().", exception);
        }

        return instance;
    }

    /**
     * Steps run in a chain: connect, discover services, subscribe to TX, then grant credits on RX
     * (one GATT operation at a time).
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            try {
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        // A failed connection status leaves connectionState unchanged and starts
                        // no discovery.
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            connectionState = BluetoothProfile.STATE_CONNECTED;
                            mBluetoothGatt.discoverServices();
                        }
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        connectionState = BluetoothProfile.STATE_DISCONNECTED;
                        // The handle is closed and both characteristics cleared so a later
                        // connect() rediscovers them.
                        if (mBluetoothGatt != null) {
                            mBluetoothGatt.close();
                        }

                        mBluetoothGatt = null;
                        mRxCharacteristic = null;
                        mTxCharacteristic = null;
                        // Only a remote disconnect reaches this; disconnect() closes the handle
                        // first, so this callback does not run for a local teardown.
                        BluetoothConnectionManager.getInstance().setAttemptsToReconnect(5);
                        break;
                    case BluetoothProfile.STATE_CONNECTING:
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            connectionState = BluetoothProfile.STATE_CONNECTING;
                        }
                        break;
                    case BluetoothProfile.STATE_DISCONNECTING:
                        connectionState = BluetoothProfile.STATE_DISCONNECTING;
                        break;
                    default:
                        break;
                }
            } catch (Exception exception) {
                SendErrorToFirebaseCrashlytics("LMU3640MGattBluetooth.onConnectionStateChange(): ", exception.getMessage());
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            try {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // If the service is absent the fields keep any earlier values, and subscribing
                    // still needs both to be non-null.
                    BluetoothGattService service = gatt.getService(SERVICE_UUID);
                    if (service != null) {
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            if (characteristic.getUuid().equals(LMU3640_TX_UUID)) {
                                mTxCharacteristic = characteristic;
                                continue;
                            }

                            if (characteristic.getUuid().equals(LMU3640_RX_UUID)) {
                                mRxCharacteristic = characteristic;
                            }
                        }
                    }

                    // TX is needed for the subscription and RX for the credit write that
                    // onDescriptorWrite triggers next.
                    if (mRxCharacteristic != null && mTxCharacteristic != null) {
                        subscribeTX();
                    }
                } else {
                    SendErrorToFirebaseCrashlytics("LMU3640MGattBluetooth.onServicesDiscovered(). Status: ", String.valueOf(status));
                }
            } catch (Exception exception) {
                SendErrorToFirebaseCrashlytics("LMU3640MGattBluetooth.onServicesDiscovered(): ", exception.getMessage());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            try {
                byte[] valueBytes = characteristic.getValue();

                // Empty payloads are skipped; payloads under three bytes make substring(6) throw,
                // and the catch reports that.
                if (valueBytes == null || valueBytes.length <= 0) {
                    return;
                }

                // The first six hex characters of every notification are discarded; only the
                // remainder is accumulated in the buffer.
                String valueString = Utils.bytesToHex(valueBytes).substring(6);
                buffer += valueString;

                // a full message ends with CR LF
                buffer = ProcessorsUtils.takeHexMessages(buffer, data -> processData(data));
            } catch (Exception exception) {
                SendErrorToFirebaseCrashlytics("LMU3640MGattBluetooth.onCharacteristicWrite(): ", exception.getMessage());
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            try {
                // Only a successful write on the TX descriptor leads to the RX write, keeping the
                // requests in sequence; any other descriptor or a failure stops the chain here.
                if (status == BluetoothGatt.GATT_SUCCESS && descriptor.getCharacteristic().getUuid().equals(LMU3640_TX_UUID)) {
                    grantLocalCredits();
                }
            } catch (Exception exception) {
                SendErrorToFirebaseCrashlytics("LMU3640MGattBluetooth.onDescriptorWrite(): ", exception.getMessage());
            }
        }
    };

    /**
     * Sends the two bytes 0xFF 0xFF to RX; runs once after each successful TX subscription.
     */
    private void grantLocalCredits() {
        if (mBluetoothGatt == null || mRxCharacteristic == null) {
            return;
        }

        byte[] value = new byte[2];
        value[0] = (byte) 0xFF;
        value[1] = (byte) 0xFF;
        mRxCharacteristic.setValue(value);
        mBluetoothGatt.writeCharacteristic(mRxCharacteristic);
    }

    /**
     * Splits one message on '{': field 2 is the VIN, 3 the odometer in metres, 4 raw speed, 5 raw
     * RPM, 6 raw engine hours. Later fields are parsed only when all earlier ones are present.
     */
    private void processData(String data) {
        try {
            String ecmLogOutputText = "ECM data:";
            // Removes every '|' in the message, not just leading ones.
            data = data.replace("|", ""); // remove leading symbols
            // Trailing empty fields vanish because split drops trailing empty strings; a message
            // of only '{' gives an empty array.
            String[] parts = data.split(Pattern.quote("{")); // split by SOF symbol

            if (parts.length > 0) {
                if (parts.length > 2) {
                    String vinString = parts[2]; // take VIN (3rd value)

                    // Cleanup applies only to values longer than 15 characters; shorter ones are
                    // sent as received.
                    if (vinString != null && vinString.length() > 15) {
                        vinString = vinString.replace("*", "").trim();
                    }

                    ECMDataManager.getInstance().OnVIN(new ECMStringValue(vinString));

                    if (parts.length > 3) {
                        // ODO in m
                        double odometer = Utils.ConvertKmToMiles(Double.parseDouble(parts[3]) / 1000.0);

                        // Checked after conversion: 2000000 m is 2000 km before ConvertKmToMiles.
                        // Rejected values are not sent yet still appear in the log text.
                        if (odometer >= 1 && odometer < 10000000) {
                            ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometer));
                        }

                        // Overwrites the log text, so the VIN is not logged.
                        ecmLogOutputText = "ECM data: ODO = " + odometer;

                        if (parts.length > 4) {
                            // For example raw 1500 times 0.036 is 54 km/h before conversion; the
                            // int cast truncates the converted value.
                            int speed = (int) Utils.ConvertKmhToMPH(Double.parseDouble(parts[4]) * 0.036);

                            if (speed >= 0) {
                                ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));
                                ecmLogOutputText += " SPEED = " + speed;
                            }

                            if (parts.length > 5) {
                                // RPM x 10
                                int rpm = (int) (Double.parseDouble(parts[5]) * 0.10);

                                // Scaling by 0.10 then truncating turns raw 8009 into 800; a raw
                                // value of -20 gives -2 and is dropped.
                                if (rpm >= 0) {
                                    ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(Double.valueOf(rpm)), true);
                                    ecmLogOutputText += " RPM = " + rpm;
                                }

                                if (parts.length > 6) {
                                    // Hours in units of 0.05 h
                                    double engineHours = Double.parseDouble(parts[6]) * 0.05;

                                    // Raw 2 gives 0.1 hours, below the minimum of 1, so it is
                                    // logged but not sent; raw 40000 gives 2000 and is sent.
                                    if (engineHours >= 1 && engineHours < 100000) {
                                        ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engineHours));
                                    }

                                    ecmLogOutputText += " ENG_HOURS = " + engineHours;
                                }
                            }
                        }
                    }
                }
            }

            // Skipped when a field is not numeric: the parse exception goes to the catch, and
            // readings already passed to ECMDataManager are kept.
            Utils.CreateECMLogFile(ecmLogOutputText);
            ApolloLogger.getInstance().d(getClass().getSimpleName(), ecmLogOutputText + " :: " + System.currentTimeMillis() + " :: " + new Date().toString());
        } catch (Exception exception) {
            SendErrorToFirebaseCrashlytics("LMU3640MGattBluetooth.processData: ", exception.getMessage());
            ApolloLogger.getInstance().e("", "Exception", exception);
        }
    }

    /**
     * Enables notifications on the local side and then writes the descriptor so the device starts
     * sending; the outcome is reported to onDescriptorWrite.
     */
    private void subscribeTX() {
        if (mBluetoothGatt == null) {
            return;
        }

        if (mTxCharacteristic == null) {
            return;
        }

        mBluetoothGatt.setCharacteristicNotification(mTxCharacteristic, true);
        BluetoothGattDescriptor descriptor = mTxCharacteristic.getDescriptor(DESCRIPTOR_UUID);

        // No descriptor means no write, so onDescriptorWrite is never called and RX never receives
        // credits.
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Ignores a null device and closes any earlier handle before opening a new link with
     * autoConnect false, which asks Android for a single direct attempt.
     */
    public void connect(BluetoothDevice device) {
        if (device != null) {
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
            }
            // The shared instance's callback is registered, so all events update that instance.
            mBluetoothGatt = device.connectGatt(MyApplication.GetAppContext(), false, LMU3640MGattBluetooth.getInstance().mGattCallback);
        }
    }

    /**
     * Because close() unregisters the callback, the STATE_DISCONNECTED branch does not run, so the
     * state and buffer are reset here; the reconnect-attempt setting is not touched.
     */
    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            connectionState = BluetoothProfile.STATE_DISCONNECTED;
            buffer = "";
        }
    }

    /**
     * True while connecting or connected, provided a handle is held.
     */
    public boolean isConnected() {
        return mBluetoothGatt != null && (connectionState == BluetoothProfile.STATE_CONNECTED || connectionState == BluetoothProfile.STATE_CONNECTING);
    }
}
