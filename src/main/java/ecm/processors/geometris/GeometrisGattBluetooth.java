/*
 * Reads OBD engine data from a BLE device and passes RPM, speed, VIN, odometer and engine hours to
 * ECMDataManager. connect() opens the link, and once connected the callback discovers services. If
 * the WQ data point characteristic exists, a two-byte identification is written and its completion
 * starts notification setup; otherwise setup starts at once. Setup reads the measurement
 * characteristic's configuration descriptor, and the read callback writes the enable value. Each
 * notification or read feeds an OBDDataInfo accumulator; when it is full its GeoData is published
 * and a fresh accumulator is made.
 */
package ecm.processors.geometris;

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

public class GeometrisGattBluetooth
{
    private static GeometrisGattBluetooth instance = null;

    private final UUID OBD_SERVICE = UUID.fromString("00001816-0000-1000-8000-00805f9b34fb");
    private final UUID OBD_WQ_DATA_POINT = UUID.fromString("00002a57-0000-1000-8000-00805f9b34fb");
    /**
     * Client Characteristic Configuration descriptor, first read and then written to turn on
     * notifications.
     */
    private final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final UUID OBD_MEASUREMENT = UUID.fromString("0002a5b-0000-1000-8000-00805f9b34fb");

    private BluetoothGatt mBluetoothGatt;
    /**
     * Set by the callback and by disconnect(); isConnected, and through it every helper that
     * touches the link, requires STATE_CONNECTED.
     */
    private int connectionState = BluetoothProfile.STATE_DISCONNECTED;

    /**
     * Lazily creates the one shared instance used by callers and by connect().
     */
    public static GeometrisGattBluetooth getInstance()
    {
        if (instance == null) {
            instance = new GeometrisGattBluetooth();
        }
        return instance;
    }

    /**
     * Characteristic whose descriptor read is awaited. Both performNotificationRequest and
     * isCharacteristicExists set it, so after the version check it points at the WQ data point
     * until the notification request replaces it.
     */
    private BluetoothGattCharacteristic mPendingCharacteristic = null;

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback()
    {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,int newState)
        {
            try{
                ApolloLogger.getInstance().d("BluetoothGattCallback", "newState: " + newState);
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:{
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            // Recorded before discovery so the isConnected checks made from
                            // onServicesDiscovered pass.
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
                        connectionState = BluetoothProfile.STATE_DISCONNECTED;
                        if (mBluetoothGatt != null)
                            mBluetoothGatt.close();
                        mBluetoothGatt = null;
                        break;
                    }
                }
            }
            catch (Exception ex){
                ApolloLogger.getInstance().e("BluetoothGattCallback", "Exception: ", ex);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
            if(status == BluetoothGatt.GATT_SUCCESS) {
                try{
                    // Devices with the WQ data point get the identification write first;
                    // onCharacteristicWrite then calls setTXNotification, so both branches end in
                    // the same notification setup.
                    if (hasSupportVersionTwo()) {
                        sendAppIdentification();
                    }
                    else {
                        setTXNotification();
                    }
                }
                catch(Exception ex){
                    ApolloLogger.getInstance().e("BluetoothGattCallback", "Exception: ", ex);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onData(characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Called for any completed write, whatever its status, and starts notification setup
            // for the measurement characteristic.
            setTXNotification();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // A successful read result goes through the same parsing as a notification.
            if (status == BluetoothGatt.GATT_SUCCESS)
                onData(characteristic);
        }
        // Nothing follows the enable write; data then comes through onCharacteristicChanged.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
            // The descriptor read started by performNotificationRequest is matched to
            // mPendingCharacteristic by service and characteristic UUID; only then is the enable
            // value written.
            if (characteristic.getService().getUuid().compareTo(mPendingCharacteristic.getService().getUuid()) == 0 && characteristic.getUuid().compareTo(mPendingCharacteristic.getUuid()) == 0)
                enableNotification(characteristic);
        }
    };

    /**
     * Collects packets until a whole record is available. setTXNotification creates it, and it is
     * recreated after each full record; it must exist before any measurement data arrives.
     */
    private OBDDataInfo obdDataInfo = null;

    /**
     * Only measurement packets from OBD_SERVICE are used; any other characteristic is ignored.
     */
    private void onData(BluetoothGattCharacteristic characteristic)
    {
        final UUID charService = characteristic.getService().getUuid();
        final UUID charUuid = characteristic.getUuid();
        String data = "ECM data:";
        if (charService.compareTo(OBD_SERVICE) == 0 && charUuid.compareTo(OBD_MEASUREMENT) == 0) {
            byte[] rxValue = characteristic.getValue();

            // Each packet is added to the accumulator; nothing is published until isFull() reports
            // a whole record.
            obdDataInfo.insertPacket(rxValue);
            if (obdDataInfo.isFull()) {
                GeoData geoData = obdDataInfo.getGeoData();
                if (geoData != null) {

                    double rpm = geoData.getEngineRPM();
                    if (rpm >= 0) {
                        // Negative RPM is skipped.
                        ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                        data = "ECM data: RPM = " + rpm;
                    }
                    // Speed arrives in km/h and is converted to mph; a negative result is skipped.
                    double mpghour = Utils.ConvertKmhToMPH(geoData.getVehicleSpeed());
                    if (mpghour >= 0) {
                        ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(mpghour));
                        data += " SPEED = " + mpghour;
                    }
                    String vin = geoData.getVin();
                    // Only VINs longer than 15 characters are used; '*' padding becomes spaces and
                    // is trimmed, so 17 characters followed by "**" leave just the 17.
                    if(vin != null && vin.length() > 15) {
                        vin = vin.replace('*', ' ').trim();
                        ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));
                    }

                    double odometer = Utils.ConvertKmToMiles(geoData.getOdometer());
                    // Converted to miles and kept only from 1 up to below 10,000,000; the log text
                    // below shows the value even when it is rejected.
                    if(odometer >= 1 && odometer < 10000000)
                        ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometer));

                    data += " ODO = " + odometer;

                    double hours = geoData.getEngTotalHours();
                    // Engine hours are used without conversion, from 1 up to below 100,000.
                    if (hours >= 1 && hours < 100000)
                        ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(hours));

                    data += " ENG_HOURS = " + hours;

                    ApolloLogger.getInstance().d("DATA GEOMETRIC:", data);
                    // The same text is logged and written to the ECM log file before the time
                    // stamp is added for the second log line.
                    Utils.CreateECMLogFile(data);

                    data += " :: " + System.currentTimeMillis() + " :: " + new Date().toString();
                    ApolloLogger.getInstance().d(getClass().getSimpleName(), data);
                }
                // A new accumulator replaces the full one even when no GeoData was decoded, so the
                // next packet starts a new record.
                initOBDDataInfo();
            }
        }
    }

    /**
     * Writes the value only when connected and when the service and characteristic exist;
     * otherwise it returns silently. Completion is reported in onCharacteristicWrite.
     */
    private void performCharacWrite(UUID serviceUUID, UUID characUUID, byte[] value) {
        if (isConnected()) {
            if (mBluetoothGatt != null) {
                BluetoothGattService service = mBluetoothGatt.getService(serviceUUID);
                if (service != null) {
                    BluetoothGattCharacteristic characteristic = service.getCharacteristic(characUUID);
                    if (characteristic != null) {
                        characteristic.setValue(value);
                        mBluetoothGatt.writeCharacteristic(characteristic);
                    }
                }
            }
        }
    }

    /**
     * Reads the CCC descriptor of the wanted characteristic rather than writing it directly; the
     * result arrives in onDescriptorRead, which calls enableNotification for
     * mPendingCharacteristic.
     */
    private void performNotificationRequest(UUID serviceUUID, UUID characUUID) {
        if (isConnected()) {
            if (mBluetoothGatt != null) {
                BluetoothGattService service = mBluetoothGatt.getService(serviceUUID);
                if (service != null) {
                    mPendingCharacteristic = service.getCharacteristic(characUUID);
                    if (mPendingCharacteristic != null) {
                        BluetoothGattDescriptor descriptor = mPendingCharacteristic.getDescriptor(CCC);
                        mBluetoothGatt.readDescriptor(descriptor);
                    }
                }
            }
        }
    }

    /**
     * Returns false when not connected, when local notification cannot be turned on or when the
     * characteristic has no CCC descriptor; otherwise returns whether the descriptor write was
     * started.
     */
    private boolean enableNotification(BluetoothGattCharacteristic characteristic) {
        if (isConnected()) {
            if (mBluetoothGatt != null) {
                if (!mBluetoothGatt.setCharacteristicNotification(characteristic, true))
                    return false;

                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCC);
                if (descriptor == null)
                    return false;

                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                return mBluetoothGatt.writeDescriptor(descriptor);
            }
        }
        return false;
    }

    /**
     * Closes any previous link, then opens a new one with autoConnect false; events go to the
     * shared instance's callback.
     */
    public void connect(BluetoothDevice device)
    {
        if (device != null) {
            if (mBluetoothGatt != null)
                mBluetoothGatt.close();
            mBluetoothGatt = device.connectGatt(MyApplication.GetAppContext(), false, getInstance().mGattCallback);
        }
    }

    /**
     * close() stops further callbacks, so the state is set here. Does nothing without an open
     * link.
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
        // Only STATE_CONNECTED counts; a link still connecting is reported as not connected.
        return connectionState == BluetoothProfile.STATE_CONNECTED;
    }

    public boolean hasSupportVersionTwo()
    {
        return isCharacteristicExists(OBD_SERVICE, OBD_WQ_DATA_POINT);
    }

    public void initOBDDataInfo() {
        obdDataInfo = new OBDDataInfo();
    }

    public void requestCharacteristicNotification(UUID serviceUUID, UUID characUUID)
    {
        performNotificationRequest(serviceUUID, characUUID);
    }

    /**
     * Returns false unless connected and both service and characteristic are found. Once the
     * service is found, mPendingCharacteristic is set to the characteristic, or to null if it is
     * missing.
     */
    public boolean isCharacteristicExists(UUID serviceid, UUID characid)
    {
        if(isConnected()) {
            if(mBluetoothGatt != null) {
                BluetoothGattService service = mBluetoothGatt.getService(serviceid);
                if(service != null)
                {
                    mPendingCharacteristic = service.getCharacteristic(characid);
                    if(mPendingCharacteristic != null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void sendAppIdentification()
    {
        // Two-byte identification value; once the write completes, onCharacteristicWrite continues
        // with setTXNotification. If the write cannot be started, no setup follows.
        writeCharacteristicValue(OBD_SERVICE, OBD_WQ_DATA_POINT, new byte []{(byte) 0x01, (byte) 0x02});
    }

    public void setTXNotification()
    {
        // Does nothing unless connected; otherwise it resets the accumulator so packets from an
        // earlier session are not mixed in, then requests notifications.
        if (isConnected()) {
            initOBDDataInfo();
            requestCharacteristicNotification(OBD_SERVICE, OBD_MEASUREMENT);
        }
    }

    public void writeCharacteristicValue(UUID serviceUUID, UUID characUUID, byte[] value) {
        performCharacWrite(serviceUUID, characUUID, value);
    }
}
