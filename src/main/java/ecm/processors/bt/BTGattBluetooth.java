/*
 * Subscribes to notifications on one GATT characteristic, joins the arriving text into frames
 * ended by "<\r", and parses each frame's comma-separated fields into VIN, engine state, RPM,
 * odometer, speed and engine hours for ECMDataManager. connect() clears the frame buffer and opens
 * the link. onConnectionStateChange starts discovery, and onServicesDiscovered resets the setup
 * step before enabling notifications. onDescriptorWrite confirms that setup, after which
 * onCharacteristicChanged feeds each complete frame to processECMCharacteristic. The GATT handle,
 * connection state and text buffer are fields shared by these callbacks.
 */
package ecm.processors.bt;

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

public class BTGattBluetooth
{
    private static final String TAG = "BTGattBluetooth";

    /**
     * The characteristic is looked up with the same UUID as the service that contains it.
     */
    private final        UUID SERVICE_UUID    = UUID.fromString("c9b88775-394a-49cc-a0e9-17d75c91a6a6");
    private final        UUID ECM_UUID        = UUID.fromString("c9b88775-394a-49cc-a0e9-17d75c91a6a6");
    /**
     * The descriptor written with ENABLE_NOTIFICATION_VALUE so the device starts sending
     * notifications.
     */
    private final        UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static BTGattBluetooth instance;

    private BluetoothGatt mBluetoothGatt;
    private int          connectionState = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * Holds text received but not yet ended by "<\r". getInstance() and connect() set it to "", so
     * appending never starts from null.
     */
    private String       buffer;



    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback()
    {
        // Setup step counter: 0 means notifications still need enabling, and any higher value
        // makes EnableDescriptorNotification do nothing.
        private int mState = 0;

        // Does work only at step 0. It turns on local notification delivery, then writes the
        // descriptor; onDescriptorWrite advances the step when that write succeeds.
        private void EnableDescriptorNotification(BluetoothGatt gatt)
        {
            try
            {
                if (mState == 0)
                {
                    BluetoothGattService s1 = gatt.getService(SERVICE_UUID);
                    if (s1 != null)
                    {
                        BluetoothGattCharacteristic c1 = s1.getCharacteristic(ECM_UUID);
                        if (c1 != null)
                        {
                            gatt.setCharacteristicNotification(c1, true);

                            BluetoothGattDescriptor d1 = c1.getDescriptor(DESCRIPTOR_UUID);
                            // Without the descriptor no write is issued, so onDescriptorWrite
                            // never fires and the step stays at 0.
                            if (d1 != null)
                            {
                                d1.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                gatt.writeDescriptor(d1);
                            }
                        }
                        else
                        {
                            // With no characteristic the step moves to 1, so the recursive call
                            // returns at once instead of looping.
                            advance();
                            EnableDescriptorNotification(gatt);
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                Utils.SendErrorToFirebaseCrashlytics("BTGattBluetooth.EnableCharacteristic(): ", ex.getMessage());
                ApolloLogger.getInstance().e(TAG, ".EnableCharacteristic().", ex);
            }
        }

        // Only called after a successful descriptor write or a missing characteristic, each of
        // which ends setup.
        private void advance()
        {
            mState ++;
        }

        private void reset()
        {
            mState = 0;
        }

        // Notifications can split or join frames, so each fragment is added to the buffer before
        // any frame is cut out.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
        {
            try
            {
                byte[] bytes = characteristic.getValue();
                // Empty or null payloads are ignored, leaving any partial frame in the buffer.
                if (bytes != null && bytes.length > 0)
                {
                    if (characteristic.getUuid().equals(ECM_UUID))
                    {
                        String data = new String(bytes, 0, bytes.length);

                        ApolloLogger.getInstance().i(TAG, "processECMCharacteristic: " + data);

                        // The text after the last terminator stays in the buffer for the next
                        // notification.
                        buffer += data;
                        // Splits at each terminator, so every complete frame goes out on its own.
                        // "X<\rY<\rZ" sends "X", then "Y", and keeps "Z". A frame with no
                        // terminator yet waits in the buffer.
                        while (buffer.contains("<\r"))
                        {
                            int index = buffer.indexOf("<\r");

                            String inStr = buffer.substring(0, index);
                            buffer = buffer.substring(index + 2);
                            processECMCharacteristic(inStr);
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                Utils.SendErrorToFirebaseCrashlytics("BTGattBluetooth.onCharacteristicWrite(): ", ex.getMessage());
                ApolloLogger.getInstance().e(TAG, ".onCharacteristicWrite().", ex);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
        {
            try
            {
                switch (newState)
                {
                    case BluetoothProfile.STATE_CONNECTED:
                        // A failing status leaves the state as it was and skips discovery, so
                        // notifications are never enabled for that link.
                        if (status == BluetoothGatt.GATT_SUCCESS)
                        {
                            connectionState = BluetoothProfile.STATE_CONNECTED;
                            mBluetoothGatt.discoverServices();
                        }

                        break;

                    case BluetoothProfile.STATE_CONNECTING:
                        if (status == BluetoothGatt.GATT_SUCCESS)
                        {
                            connectionState = BluetoothProfile.STATE_CONNECTING;
                        }

                        break;

                    case BluetoothProfile.STATE_DISCONNECTING:
                        connectionState = BluetoothProfile.STATE_DISCONNECTING;

                        break;

                    // The buffer is not cleared here; the next connect() clears it.
                    case BluetoothProfile.STATE_DISCONNECTED:
                        connectionState = BluetoothProfile.STATE_DISCONNECTED;
                        if (mBluetoothGatt != null)
                            mBluetoothGatt.close();

                        mBluetoothGatt = null;
                        break;
                }
            }
            catch (Exception ex)
            {
                Utils.SendErrorToFirebaseCrashlytics("BTGattBluetooth.onConnectionStateChange(): ", ex.getMessage());
                ApolloLogger.getInstance().e(TAG, "onConnectionStateChange", ex);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
        {
            try
            {
                // A failed write logs the status and leaves the step at 0, so notifications stay
                // off until services are discovered again.
                if (status == BluetoothGatt.GATT_SUCCESS)
                {
                    advance();
                    EnableDescriptorNotification(gatt);
                }
                else
                {
                    Utils.SendErrorToFirebaseCrashlytics("BTGattBluetooth.onCharacteristicWrite().Status: ", String.valueOf(status));
                    ApolloLogger.getInstance().e(TAG, ".onCharacteristicWrite().Status: " + String.valueOf(status));
                }
            } catch (Exception ex)
            {
                Utils.SendErrorToFirebaseCrashlytics("BTGattBluetooth.onCharacteristicWrite(): ", ex.getMessage());
                ApolloLogger.getInstance().e(TAG, ".onCharacteristicWrite().", ex);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
            try
            {
                if (status == BluetoothGatt.GATT_SUCCESS)
                {
                    BluetoothGattService s1 = gatt.getService(SERVICE_UUID);
                    if (s1 != null)
                    {
                        // The step is reset because a rediscovery on the same callback must set up
                        // notifications again.
                        reset();
                        EnableDescriptorNotification(gatt);
                    }
                }
                else
                {
                    Utils.SendErrorToFirebaseCrashlytics("BTGattBluetooth.onServicesDiscovered(). Status: ", String.valueOf(status));
                    ApolloLogger.getInstance().e(TAG, ".onServicesDiscovered(). Status: " + String.valueOf(status));
                }
            }
            catch (Exception ex)
            {
                Utils.SendErrorToFirebaseCrashlytics("BTGattBluetooth.onServicesDiscovered(): ", ex.getMessage());
                ApolloLogger.getInstance().e(TAG, ".onServicesDiscovered().", ex);
            }
        }
    };


    public static BTGattBluetooth getInstance()
    {
        try
        {
            if (instance == null)
            {
                instance = new BTGattBluetooth();
                // The buffer is set to "" once at creation so the first fragment appends to an
                // empty string.
                instance.buffer = "";
            }
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("BTGattBluetooth.getInstance(): ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "getInstance", ex);
        }

        return instance;
    }

    /**
     * A frame needs at least eight comma-separated fields; shorter frames are dropped silently.
     * Fields 0 and 1 are not used. Fields are handled in order, so a non-numeric value throws and
     * skips only the fields after it.
     */
    private void processECMCharacteristic(String command)
    {
        try
        {
            String[] data = command.split(",");
            if (data.length > 7)
            {
                //VIN
                String value = data[2];
                // A VIN is sent only when longer than ProcessorsUtils.MAX_VIN_LENGTH.
                if(value != null && value.length() > ProcessorsUtils.MAX_VIN_LENGTH)
                    ECMDataManager.getInstance().OnVIN(new ECMStringValue(value));

                //Engine On
                value = data[3];
                // Only the exact value 1 reports the engine as on; any other integer reports off.
                int val = Integer.valueOf(value);
                ECMDataManager.getInstance().OnEngineState(val == 1);

                //RPM
                value = data[4];
                val = Integer.parseInt(value);
                // RPM has a lower bound only; for example, a field of "1500" is sent if it is at
                // least MIN_RPM.
                if(val >= ProcessorsUtils.MIN_RPM)
                    ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(val), false);

                //Odometer
                value = data[5];
                // The field is converted from km to miles, and only the upper bound is checked.
                double val1 = Utils.ConvertKmToMiles(Double.valueOf(value));
                if(val1 < ProcessorsUtils.MAX_ODOMETER)
                    ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(val1));

                //Speed
                value = data[6];
                val1 = Utils.ConvertKmhToMPH(Double.valueOf(value));
                if(val1 >= ProcessorsUtils.MIN_SPEED && val1 < ProcessorsUtils.MAX_SPEED)
                     ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(val1));

                //Engine Hours
                value = data[7];
                // Engine hours are used as received, with no unit conversion, and sent only within
                // the MIN/MAX range.
                val1 = Double.valueOf(value);
                if(val1 >= ProcessorsUtils.MIN_ENGINE_HOURS && val1 < ProcessorsUtils.MAX_ENGINE_HOURS)
                    ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(val1));
            }

        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("BTGattBluetooth.processECMCharacteristic(): ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, ".processECMCharacteristic().", ex);
        }
    }

    public void connect(BluetoothDevice bluetoothDevice)
    {
        if(bluetoothDevice != null)
        {
            // Clearing the buffer drops any partial frame left over from an earlier link.
            instance.buffer = "";
            if (mBluetoothGatt != null)
            {
                mBluetoothGatt.close();
            }
            // The singleton's callback receives all events, so its step counter is shared across
            // connections.
            mBluetoothGatt = bluetoothDevice.connectGatt(MyApplication.GetAppContext(), false, BTGattBluetooth.getInstance().mGattCallback);
        }
    }

    /**
     * After close() no further callbacks arrive, so the state is reset here.
     */
    public void disconnect()
    {
        if(mBluetoothGatt != null)
        {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            connectionState = BluetoothProfile.STATE_DISCONNECTED;
        }
    }

    /**
     * A link that is still connecting counts as connected here.
     */
    public boolean isConnected()
    {
        return mBluetoothGatt != null && (connectionState == BluetoothProfile.STATE_CONNECTED || connectionState == BluetoothProfile.STATE_CONNECTING);
    }
}
