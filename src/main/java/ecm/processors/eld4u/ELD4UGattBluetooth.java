/*
 * Connects to a BLE device, turns on notifications for one characteristic and turns the text it
 * streams into engine readings for ECMDataManager. connect() opens the GATT link, and the callback
 * starts service discovery once connected. It then enables notifications by writing the
 * client-configuration descriptor. Each notification is appended to a shared text buffer; complete
 * "<\r"-terminated records are cut off and parsed by processECMCharacteristic, and a trailing
 * partial record stays buffered for the next notification. One shared instance holds the link, its
 * connection state and the buffer, and connect() clears the buffer before each new link.
 */
package ecm.processors.eld4u;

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

public class ELD4UGattBluetooth
{
    private static final String TAG = "ELD4UGattBluetooth";
    private static ELD4UGattBluetooth instance = null;

    private final UUID SERVICE_UUID = UUID.fromString("c9b88775-394a-49cc-a0e9-17d75c91a6a6");
    /**
     * The service and the data characteristic are looked up with the same UUID value, so both
     * getService and getCharacteristic below use it.
     */
    private final UUID ECM_UUID = UUID.fromString("c9b88775-394a-49cc-a0e9-17d75c91a6a6");
    /**
     * Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE to it
     * makes the device push changes of its characteristic.
     */
    private final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BluetoothGatt mBluetoothGatt;
    /**
     * Last state reported by the callback or set by disconnect(); isConnected reads it together
     * with mBluetoothGatt.
     */
    private int connectionState = BluetoothProfile.STATE_DISCONNECTED;

    /**
     * Text received but not yet ended by "<\r"; it starts empty and is cleared by getInstance and
     * connect.
     */
    private String buffer;

    /**
     * Creates the shared instance on the first call; if that throws, the error is reported and the
     * current, possibly null, instance is returned.
     */
    public static ELD4UGattBluetooth getInstance()
    {
        try {
            if (instance == null) {
                instance = new ELD4UGattBluetooth();
                instance.buffer = "";
            }
        }
        catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getInstance(): ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return instance;
    }

    /**
     * Receives the link's events and reads and writes the outer instance's mBluetoothGatt,
     * connectionState and buffer.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback()
    {

        // Acts only while mState is STATE_SERVICE. If the characteristic is missing, advance()
        // moves mState to 1, so the recursive call fails the state check and returns at once.
        // After a successful descriptor write, onDescriptorWrite advances the same way, which
        // stops further attempts until reset().
        private void EnableDescriptorNotification(BluetoothGatt gatt)
        {
            try{
                if (mState == STATE_SERVICE) {
                    BluetoothGattService service = gatt.getService(SERVICE_UUID);
                    if (service != null) {
                        BluetoothGattCharacteristic characteristic = service.getCharacteristic(ECM_UUID);
                        if (characteristic != null) {
                            // Turns on local delivery of changes; the descriptor write below asks
                            // the device itself to send them.
                            gatt.setCharacteristicNotification(characteristic, true);
                            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(DESCRIPTOR_UUID);
                            if (descriptor != null) {
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                // Completion of this write arrives in onDescriptorWrite.
                                gatt.writeDescriptor(descriptor);
                            }
                        } else {
                            advance();
                            EnableDescriptorNotification(gatt);
                        }
                    }
                }
            }catch (Exception ex){
                Utils.SendErrorToFirebaseCrashlytics("ELD4UGattBluetooth.EnableCharacteristic(): ", ex.getMessage());
            }
        }

        private void advance() {
            mState++;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,int newState)
        {
            try{
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:{
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            // State is recorded before discovery so isConnected is true while
                            // services are found; discovery results arrive in
                            // onServicesDiscovered.
                            connectionState = BluetoothProfile.STATE_CONNECTED;
                            mBluetoothGatt.discoverServices();
                        }
                        break;
                    }

                    case BluetoothProfile.STATE_CONNECTING:{
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            connectionState = BluetoothProfile.STATE_CONNECTING;
                        }
                        break;
                    }

                    case BluetoothProfile.STATE_DISCONNECTING:{
                        connectionState = BluetoothProfile.STATE_DISCONNECTING;
                        break;
                    }

                    case BluetoothProfile.STATE_DISCONNECTED:{
                        // The link is closed and dropped, so isConnected returns false and a later
                        // connect() must open a new one.
                        connectionState = BluetoothProfile.STATE_DISCONNECTED;
                        if (mBluetoothGatt != null)
                            mBluetoothGatt.close();
                        mBluetoothGatt = null;
                        break;
                    }
                }
            }
            catch (Exception ex){
                Utils.SendErrorToFirebaseCrashlytics("ELD4UGattBluetooth.onConnectionStateChange(): ", ex.getMessage());
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
            try{
                if(status == BluetoothGatt.GATT_SUCCESS) {
                    BluetoothGattService service = gatt.getService(SERVICE_UUID);
                    if (service != null) {
                        // mState goes back to STATE_SERVICE so notification setup runs again on
                        // each discovery, even after an earlier link advanced it.
                        reset();
                        EnableDescriptorNotification(gatt);
                    }
                } else {
                    // With a non-success status the failure is reported and notifications are left
                    // off.
                    Utils.SendErrorToFirebaseCrashlytics("ELD4UGattBluetooth.onServicesDiscovered(). Status: ", String.valueOf(status));
                }
            }catch (Exception ex){
                Utils.SendErrorToFirebaseCrashlytics("ELD4UGattBluetooth.onServicesDiscovered(): ", ex.getMessage());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            try{
                byte[] b = characteristic.getValue();
                if (b != null && b.length > 0) {
                    if (characteristic.getUuid().equals(ECM_UUID)) {
                        // Bytes are decoded with the platform default charset; one notification
                        // may hold part of a record or several records.
                        String s = new String(b, 0, b.length);
                        ApolloLogger.getInstance().i(TAG, "processECMCharacteristic: " + s);
                        buffer = buffer + s;
                        // Messages are terminated by "<\r"; keep any trailing partial message in the buffer
                        if (buffer.contains("<\r")) {
                            // Example: buffer "A<\rB<\rC" gives endindex 4, sCurrent "A<\rB" and a
                            // new buffer "C", then records "A" and "B".
                            int endindex = buffer.lastIndexOf("<\r");
                            String sCurrent = buffer.substring(0, endindex);
                            buffer = buffer.substring(endindex + 2);
                            // split drops trailing empty strings. A buffer starting with "<\r"
                            // yields an empty first record, which has fewer than eight fields and
                            // is ignored by processECMCharacteristic.
                            for (String record : sCurrent.split("<\r")) {
                                processECMCharacteristic(record);
                            }
                        }
                    }
                }
            } catch (Exception ex){
                Utils.SendErrorToFirebaseCrashlytics("ELD4UGattBluetooth.onCharacteristicWrite(): ", ex.getMessage());
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            try{
                if(status == BluetoothGatt.GATT_SUCCESS) {
                    // mState moves past STATE_SERVICE, so the following call does nothing and
                    // setup ends after one descriptor write.
                    advance();
                    EnableDescriptorNotification(gatt);
                } else {
                    Utils.SendErrorToFirebaseCrashlytics("ELD4UGattBluetooth.onCharacteristicWrite(). Status: ", String.valueOf(status));
                }
            }catch (Exception ex){
                Utils.SendErrorToFirebaseCrashlytics("ELD4UGattBluetooth.onCharacteristicWrite(): ", ex.getMessage());
            }
        }

        private void reset() {
            mState = STATE_SERVICE;
        }

        // Progress of notification setup; only the value STATE_SERVICE lets
        // EnableDescriptorNotification act.
        private int mState = STATE_SERVICE;


        private static final int STATE_SERVICE = 0;
    };

    /**
     * Parses one record without its "<\r" terminator and needs at least eight comma-separated
     * fields, e.g. "ATC,id,VIN,1,800,1000,50,1200"; shorter records are skipped. A field that does
     * not parse as a number throws and ends the record: values already passed to ECMDataManager
     * stay sent, later ones are dropped.
     */
    private void processECMCharacteristic(String data){
        try{
            String[] values = data.split(",");
            if(values.length > 7) {
                //ATC,<device id>,<VIN>,<engine state>,<rpm>,<odometer km>,<speed km/h>,<engine hours>
                String vin = values[2];
                // A VIN is passed on only when longer than ProcessorsUtils.MAX_VIN_LENGTH.
                if (vin != null && vin.length() > ProcessorsUtils.MAX_VIN_LENGTH) {
                    ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));
                }

                // 1 means running; any other number reports the engine as not running.
                int engineState = Integer.valueOf(values[3]);
                ECMDataManager.getInstance().OnEngineState(engineState == 1);

                int rpm = Integer.parseInt(values[4]);
                if (rpm >= ProcessorsUtils.MIN_RPM) {
                    ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), false);
                }

                // The odometer arrives in km and is converted to miles before the upper-bound
                // check.
                double odometr = Utils.ConvertKmToMiles(Double.valueOf(values[5]));
                if (odometr < ProcessorsUtils.MAX_ODOMETER)
                    ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometr));

                // Speed in km/h is converted to mph, then kept only within [MIN_SPEED, MAX_SPEED).
                double speed = Utils.ConvertKmhToMPH(Double.valueOf(values[6]));
                if (speed >= ProcessorsUtils.MIN_SPEED && speed < ProcessorsUtils.MAX_SPEED)
                    ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));

                // Engine hours are used as sent, with no unit conversion.
                double hours = Double.valueOf(values[7]);
                if (hours >= ProcessorsUtils.MIN_ENGINE_HOURS && hours < ProcessorsUtils.MAX_ENGINE_HOURS)
                    ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(hours));
            }
        }catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("ELD4UGattBluetooth.processECMCharacteristic(): ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Clears the buffer so a partial record from an earlier link is not joined to new data. It
     * closes any previous link, then opens a new one with autoConnect false, whose events arrive
     * through mGattCallback.
     */
    public void connect(BluetoothDevice device)
    {
        if (device != null) {
            instance.buffer = "";
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
            }
            mBluetoothGatt = device.connectGatt(MyApplication.GetAppContext(), false, getInstance().mGattCallback);
        }
    }

    /**
     * close() stops further callbacks, so the disconnected state is set here rather than awaited
     * from onConnectionStateChange. Does nothing when no link is open.
     */
    public void disconnect()
    {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            connectionState = BluetoothProfile.STATE_DISCONNECTED;
        }
    }

    public boolean isConnected() {
        // A link counts as connected while still connecting, but only if mBluetoothGatt has not
        // been dropped.
        return mBluetoothGatt != null && (connectionState == BluetoothProfile.STATE_CONNECTED || connectionState == BluetoothProfile.STATE_CONNECTING);
    }
}
