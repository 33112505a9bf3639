/*
 * Talks to an OBD adapter over Bluetooth Low Energy: it connects, discovers services, subscribes
 * to the adapter's measurement characteristic, and turns text records pushed by the device into
 * engine data for ECMDataManager. Control runs through the GATT callback. A successful connection
 * triggers service discovery. Discovery triggers an MTU request, the app-identification write and
 * VIN polling. Each completed write triggers a descriptor read, and that read enables
 * notifications. Notified bytes are decoded to text and parsed as "$REV" records (speed, RPM,
 * engine hours, odometer) or "$SIF" records (device name, IMEI, VIN). State shared between the
 * callback thread, main-looper tasks and public callers is the GATT handle, the connection state,
 * the pending characteristic and the VIN flag.
 */
package ecm.processors.intangles;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.pt.sdk.request.GetDiagTroubleCodes;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.processors.geometris.OBDDataInfo;

import java.util.Date;
import java.util.UUID;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

public class IntanglesBLEGattBluetooth {
    public static final int REV = 3;
    public static final int SEPARATOR = 1;
    private static final String TAG = "IntanglesBLEGattBluetooth";

    /**
     * Created lazily by getInstance; connect always registers this shared instance's callback, so
     * GATT events update the singleton's fields.
     */
    private static IntanglesBLEGattBluetooth instance = null;
    /**
     * Service holding both the command characteristic written by sendAppIdentification and the
     * "$RIF" request, and the measurement characteristic subscribed to for incoming records.
     */
    private final UUID OBD_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private final UUID OBD_INT_DATA_POINT = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Standard Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
     * to it turns notifications on.
     */
    private final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final UUID OBD_MEASUREMENT = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    private final String RECEIVED_DATE_FORMAT = "yyyyMMddHHmmss";
    /**
     * Holds one of the class's own STATE_* constants (0 to 3), not BluetoothProfile values;
     * isConnected compares it to STATE_CONNECTED.
     */
    private volatile int connectionState = STATE_DISCONNECTED;
    /**
     * Set by performNotificationRequest and compared in onDescriptorRead, so notifications are
     * enabled only for the characteristic that was last requested.
     */
    private BluetoothGattCharacteristic mPendingCharacteristic = null;
    private volatile BluetoothGatt mBluetoothGatt;
    /**
     * Reset to false at each service discovery and set true when a "$SIF" record carries a VIN;
     * while false on a device with the command characteristic, "$RIF" keeps being resent.
     */
    private volatile boolean vinReceived;
    private OBDDataInfo obdDataInfo = null;

    public IntanglesBLEGattBluetooth(){

    }

    /**
     * Drives the session: connected, then services discovered, then identification or notification
     * setup, then a descriptor read, then notifications enabled, then records parsed from
     * characteristic changes.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            try {
                ApolloLogger.getInstance().d(TAG,"newState: "+newState);
                switch (newState) {
                    case BluetoothProfile.STATE_DISCONNECTED:
                        // Locks on the outer instance, the same monitor as the synchronized
                        // methods, so a synchronized method cannot use the handle while it is
                        // being closed and cleared.
                        synchronized (IntanglesBLEGattBluetooth.this) {
                        connectionState = STATE_DISCONNECTED;
                        if(mBluetoothGatt != null){
                            mBluetoothGatt.close();
                        }
                        mBluetoothGatt = null;
                        }
                        break;

                    case BluetoothProfile.STATE_CONNECTING:
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            connectionState = STATE_CONNECTING;
                        }
                        break;

                    case BluetoothProfile.STATE_CONNECTED:
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            connectionState = STATE_CONNECTED;
                            // Calls the field, not the callback's gatt argument; discovery
                            // proceeds only when the connection change reports GATT_SUCCESS.
                            mBluetoothGatt.discoverServices();
                        }
                        break;

                    case BluetoothProfile.STATE_DISCONNECTING:
                        connectionState = STATE_DISCONNECTING;
                        break;
                }

            }catch (Exception e){
                ApolloLogger.getInstance().e(TAG,"Exception: ",e);
            }
        }//end of onConnectionStateChange



        private void requestVINInfo(int status){
            ApolloLogger.getInstance().d(TAG,"In requestVINInfo");
            // Each call schedules one attempt 2 s later on the main thread; a failed discovery
            // status only logs and ends the chain.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if(status == BluetoothGatt.GATT_SUCCESS){
                    ApolloLogger.getInstance().d(TAG,"In requestVINInfo status == BluetoothGatt.GATT_SUCCESS");
                    if(hasSupportVersionTwo()){
                        // "$RIF" is asked again every 2 s until a "$SIF" record has brought the VIN.
                        if(!vinReceived){
                            byte[] values = "$RIF\r".getBytes();
                            writeCharacteristicValue(OBD_SERVICE, OBD_INT_DATA_POINT, values);
                            // Re-schedules itself, so polling stops only when vinReceived becomes
                            // true, the status was not success, or the command characteristic is
                            // no longer found (for example once disconnected, since
                            // isCharacteristicExists needs STATE_CONNECTED).
                            requestVINInfo(status);
                        }
                    }else{
                        // A device without the command characteristic gets no VIN request; the
                        // notification setup is repeated instead.
                        setTXNotification();
                    }
                }
                else{
                    ApolloLogger.getInstance().d(TAG,"In requestVINInfo status != BluetoothGatt.GATT_SUCCESS");
                }


            }, 2000);

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            ApolloLogger.getInstance().d(TAG,"In onServicesDiscovered status: "+status);
            try {

                // Blocks the GATT callback thread for 3 s before the MTU request; the later steps
                // are timed relative to this pause.
                Thread.sleep(3000);
                // Asks for a 250-byte MTU; onMtuChanged only logs the outcome.
                mBluetoothGatt.requestMtu(250);
                // Runs 2 s later on the main thread. If the command characteristic exists,
                // identification is written first and notifications follow from
                // onCharacteristicWrite; otherwise notifications are requested directly.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {

                    if(status == BluetoothGatt.GATT_SUCCESS){
                        ApolloLogger.getInstance().d(TAG,"In onServicesDiscovered status == BluetoothGatt.GATT_SUCCESS");
                        if(hasSupportVersionTwo()){
                            sendAppIdentification();
                        }else{
                            setTXNotification();
                        }
                    }
                    else{
                        ApolloLogger.getInstance().d(TAG,"In onServicesDiscovered status != BluetoothGatt.GATT_SUCCESS");
                    }


                }, 2000);
                // Cleared before the first VIN request so that a reconnection polls again even if
                // an earlier session received a VIN.
                vinReceived = false;
                // Schedules its first attempt with the same 2 s delay, posted after the
                // identification task. For example, with discovery at t=0, the sleep ends at t=3
                // s, identification goes out at about t=5 s and "$RIF" right after, then again
                // every 2 s.
                requestVINInfo(status);
            }catch (Exception e){
                ApolloLogger.getInstance().e(TAG,"Exception",e);
            }
        }//end of onServicesDiscovered

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

            BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();

            // Matches both the service UUID and the characteristic UUID, since the same
            // characteristic UUID could appear under another service; the read status is not
            // checked.
            if (characteristic
                    .getService()
                    .getUuid()
                    .compareTo(mPendingCharacteristic.getService().getUuid()) == 0
                    && characteristic
                    .getUuid()
                    .compareTo(mPendingCharacteristic.getUuid()) == 0) {

                enableNotification(characteristic);

            }
        }//end of onDescriptorRead

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

        }//end of onDescriptorWrite


        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            processECMCharacteristic(characteristic);
        }//end of onCharacteristicChanged


        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            if (status == BluetoothGatt.GATT_SUCCESS) {

                // Only successful reads are logged as JSON and parsed; any other status just logs.
                ApolloLogger.getInstance().d(TAG,"In onCharacteristicRead "+new Gson().toJson(characteristic));

                processECMCharacteristic(characteristic);


            }else{
                ApolloLogger.getInstance().d(TAG,"In onCharacteristicRead status != BluetoothGatt.GATT_SUCCESS");
            }
        }//end of onCharacteristicRead

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            ApolloLogger.getInstance().d(TAG,"In onCharacteristicWrite calling setTXNotification");
            // Every completed write, whether the identification bytes or a "$RIF" request,
            // re-reads the CCC descriptor and so re-enables notifications.
            setTXNotification();


        }//end of onCharacteristicWrite


        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // Passes the stored handle rather than the gatt argument to the base implementation.
            super.onMtuChanged(mBluetoothGatt, mtu, status);

            StringBuilder message = new StringBuilder();

            if (status == BluetoothGatt.GATT_SUCCESS) {
                message.append("New MTU Value: ").append(mtu);
                ApolloLogger.getInstance().d(TAG, "MTU_CHANGED: "+message);

            } else {
                message.append("MTU change request failed with status: ").append(status);
                ApolloLogger.getInstance().e(TAG, "MTU_CHANGE_FAILED "+ message);
            }
        }//end of onMtuChanged
    };


    /**
     * Returns false when not connected, when local notification registration fails, or when the
     * characteristic has no CCC descriptor; otherwise it returns whether the descriptor write was
     * queued.
     */
    private synchronized boolean enableNotification(BluetoothGattCharacteristic characteristic) {
        if (isConnected() && mBluetoothGatt != null) {
            if (!mBluetoothGatt.setCharacteristicNotification(characteristic, true))
                return false;
            BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(CCC);

            if (clientConfig == null)
                return false;
            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

            return mBluetoothGatt.writeDescriptor(clientConfig);
        } else {
            return false;
        }
    }

    /**
     * Lazy creation without locking; the constructor is public, so other instances can exist, but
     * connect always uses this one's callback.
     */
    public static IntanglesBLEGattBluetooth getInstance() {
        if (null == instance) {
            instance =  new IntanglesBLEGattBluetooth();
        }
        return instance;
    }


    /**
     * Accepts one record per call; the branch is picked by substring, so a record containing both
     * "$REV" and "$SIF" is handled as "$REV". A runtime exception, such as a malformed number or a
     * one-character token, aborts the remaining tokens; values from earlier tokens have already
     * been delivered, and the caller reports the exception.
     */
    private void parseData(String data_to_parse) {

        System.out.println("Data to parse: "+data_to_parse);
        // Captured once, so every value taken from a record shares this timestamp.
        Date date = new Date();
        if( data_to_parse.contains("$REV")){

            String[] tokens;
            double speed=0;
            int rpm=0;
            double eng_hrs =0, odometer=0;

            if( data_to_parse.length() < 3 ){
                System.out.println("Invalid data 1");
                return;
            }

            // The record must begin with a double quote followed by "$", so the three-letter
            // identifier sits at indexes 2 to 4.
            if( !data_to_parse.startsWith("\"$")){
                System.out.println("Invalid data 2");
                return;
            }

            String identifier = data_to_parse.substring(2,5);


            if( identifier.equals("REV")== false){

                System.out.println("Invalid data 3");
                return;
            }


            String remaining_data = data_to_parse.substring(5);


            // Example: "\"$REV&V=60&R=1500\"" leaves "&V=60&R=1500", which splits into "", "V=60"
            // and "R=1500\"". The empty token is skipped and the trailing quote is stripped below.
            tokens = remaining_data.split("&");
            for( String token : tokens ) {

                token = token.trim();


                if( token.length() > 0 ){

                    token = token.replace("\"", "");
                    token = token.trim();
                    // The key is the first character, and the value starts at index 2, so exactly
                    // one character between the key and its value is skipped.
                    String key = token.substring(0,1);

                    switch( key ){
                        case "V":
                            speed= (double) Double.parseDouble(token.substring(2));
                            // The device reports km/h and ECMDataManager is given mph; with the
                            // example above, 60 km/h is converted by Utils.ConvertKmhToMPH.
                            ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(Utils.ConvertKmhToMPH(speed),date));
                            break;
                        case "R":

                            rpm = Integer.parseInt(token.substring(2));
                            // Stored as an int and wrapped as a double; an input like "R=1500.5"
                            // makes parseInt throw, and the tokens after it are dropped.
                            ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm,date),true);

                            break;
                        case "H":
                            eng_hrs = (double) Double.parseDouble(token.substring(2));
                            ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(eng_hrs,date));

                            break;
                        // These keys are recognised but ignored, so they do not reach the
                        // invalid-token log in default.
                        case "N":

                            break;
                        case "T":

                            break;
                        case "G":

                            break;
                        case "Q":

                            break;
                        case "S":
                            break;
                        case "D":

                            break;
                        case "O":
                            // Odometer arrives in kilometres and is converted to miles before it
                            // is stored.
                            odometer = (double) Double.parseDouble(token.substring(2));
                            ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(Utils.ConvertKmToMiles(odometer),date));

                            break;
                        case "E":

                            break;

                        default:
                            ApolloLogger.getInstance().d(TAG,"\n\n! ! ! ! ! Invalid token "+token+" ! ! ! ! ! \n\n");
                            break;
                    }
                }

            }
            // Keys missing from the record appear as 0 in this log line; ECMDataManager received
            // only the keys that were present.
            ApolloLogger.getInstance().d(TAG,"ECM Data: "+" RPM = "+rpm+" ENG_HOURS = "+eng_hrs+" SPEED = "+speed+" ODO = "+odometer+" VIN = "+""+" :: "+System.currentTimeMillis()+" :: "+new Date().toString());

        }else if( data_to_parse.contains("$SIF")) {

            // Uses the same framing checks as "$REV", with identifier "SIF".
            String[] tokens;

            if (data_to_parse.length() < 3) {
                System.out.println("Invalid data 1");
                return;
            }

            if (!data_to_parse.startsWith("\"$")) {
                System.out.println("Invalid data 2");
                return;
            }

            String identifier = data_to_parse.substring(2, 5);


            if (!identifier.equals("SIF")) {
                System.out.println("Invalid data 3");
                return;
            }


            String remaining_data = data_to_parse.substring(5);

            String deviceName="", IMEI = "", VIN = "";

            tokens = remaining_data.split("&");

            for ( String token : tokens) {
                token = token.trim();
                if( token.length() > 0 ){
                    token = token.replace("\"", "");
                    token = token.trim();

                    String key = token.substring(0,1);

                    switch( key ){
                        case "P":
                            // Device name and IMEI are only kept locally for the log line below;
                            // only the VIN is forwarded.
                            deviceName = (String)token.substring(2);
                            break;
                        case "L":
                            IMEI = (String)token.substring(2);
                            break;
                        // The lowercase key "v" carries the VIN, separate from "V" (speed) in
                        // "$REV" records.
                        case "v":
                            VIN = (String)token.substring(2);
                            ECMStringValue ecmStringValue = new ECMStringValue(VIN);
                            ecmStringValue.setTimestamp(date);
                            ECMDataManager.getInstance().OnVIN(ecmStringValue);
                            // Set after the VIN has been forwarded; the next scheduled
                            // requestVINInfo then stops resending "$RIF".
                            vinReceived = true;

                            break;
                        default:
                            ApolloLogger.getInstance().d(TAG,"\n\n! ! ! ! ! Invalid token "+token+" ! ! ! ! ! \n\n");
                            break;
                    }
                }



            }
            ApolloLogger.getInstance().d(TAG," deviceName: "+deviceName+" IMEI: "+IMEI+" VIN: "+VIN);


        }else {
            ApolloLogger.getInstance().d(TAG, "Data not parsed: " + data_to_parse);
        }

    }

    /**
     * Writes silently do nothing apart from logging unless the state is STATE_CONNECTED and the
     * service and characteristic both exist; the write's completion is reported through
     * onCharacteristicWrite.
     */
    private synchronized void performCharacWrite(final UUID serviceUUID, final UUID characteristicUUID,
                                    final byte[] value) {

        ApolloLogger.getInstance().d(TAG,"In performCharacWrite");

        if (isConnected() && mBluetoothGatt != null) {
            ApolloLogger.getInstance().d(TAG,"In performCharacWrite::continue write");

            BluetoothGattService gattService = mBluetoothGatt.getService(serviceUUID);
            if (gattService != null) {

                ApolloLogger.getInstance().d(TAG,"In performCharacWrite::BLE object found");
                BluetoothGattCharacteristic characteristicObject = gattService.getCharacteristic(characteristicUUID);
                if(characteristicObject != null){

                    ApolloLogger.getInstance().d(TAG,"In performCharacWrite::characteristicObject object found");
                    characteristicObject.setValue(value);


                    mBluetoothGatt.writeCharacteristic(characteristicObject);

                }
                else{
                    ApolloLogger.getInstance().d(TAG,"In performCharacWrite::characteristicObject object NOT found");
                }
            }
            else{
                ApolloLogger.getInstance().d(TAG,"In performCharacWrite::BLE object NOT found");
            }
        }
        else{
            ApolloLogger.getInstance().d(TAG,"In performCharacWrite::Something wrong, returning");
        }


    }

    /**
     * Begins a two-step enable: it records the target in mPendingCharacteristic and reads its CCC
     * descriptor, and onDescriptorRead then finishes the work through enableNotification.
     */
    private synchronized void performNotificationRequest(final UUID serviceUUID, final UUID characteristicUUID) {

        if (isConnected()) {

            if(mBluetoothGatt != null){

                BluetoothGattService gattService = mBluetoothGatt.getService(serviceUUID);

                if (gattService != null) {

                    mPendingCharacteristic = gattService.getCharacteristic(characteristicUUID);

                    if (mPendingCharacteristic != null) {

                        BluetoothGattDescriptor descriptor = mPendingCharacteristic.getDescriptor(CCC);

                        // The read result, not this call, leads to the notification write, so the
                        // pending field must not be replaced before onDescriptorRead fires.
                        mBluetoothGatt.readDescriptor(descriptor);

                    }
                }
            }

        }
    }

    /**
     * Logs and hands the text to parseData; any exception from parsing is sent to Crashlytics with
     * its message instead of reaching the GATT callback.
     */
    private void processECMCharacteristicValues(final String value) {

        try {

            if (value == null || value.isEmpty())
                return;

            ApolloLogger.getInstance().d(TAG, "Intangles RAW Data: " + value);
            parseData(value);



        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("IntanglesBLEGattBluetooth.processECMCharacteristic(): ", e.getMessage());
        }

    }


    // ---------------------------------------------- //
    // Class Public Methods
    // ---------------------------------------------- //

    public void connect(BluetoothDevice device) {

        // An existing handle is closed before connecting again, so only one GATT client stays
        // open; autoConnect is false, so this is a direct connection attempt.
        if(device != null){

            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
            }
            // On API 23 and later the LE transport is forced; older versions use the overload
            // without a transport argument.
            if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
                mBluetoothGatt = device.connectGatt(MyApplication.GetAppContext(), false, IntanglesBLEGattBluetooth.getInstance().mGattCallback, BluetoothDevice.TRANSPORT_LE);
            }else{
                mBluetoothGatt = device.connectGatt(MyApplication.GetAppContext(), false, IntanglesBLEGattBluetooth.getInstance().mGattCallback);
            }
            ApolloLogger.getInstance().d(TAG,"Connect device: "+new Gson().toJson(device));
        }else{
            ApolloLogger.getInstance().d(TAG,"device object is null");
        }

    }

    /**
     * Sets STATE_DISCONNECTED itself, since after close the disconnect callback is not relied on
     * to update the state.
     */
    public synchronized void disconnect() {

        if (mBluetoothGatt != null) {

            mBluetoothGatt.disconnect();

            mBluetoothGatt.close();

            mBluetoothGatt = null;

            connectionState = STATE_DISCONNECTED;

        }
    }

    public void getDTCCodes(){
        new GetDiagTroubleCodes();
    }

    /**
     * Local connection states; connectionState starts at STATE_DISCONNECTED (0).
     */
    private static final int STATE_DISCONNECTED = 0, STATE_CONNECTING = 1, STATE_CONNECTED = 2, STATE_DISCONNECTING = 3;

    /**
     * True only while connected and the command characteristic is present under OBD_SERVICE; this
     * choice decides between writing identification first and requesting notifications directly.
     */
    public boolean hasSupportVersionTwo(){
        return isCharacteristicExists(OBD_SERVICE,OBD_INT_DATA_POINT);
    }

    public void initOBDDataInfo() {
        this.obdDataInfo = new OBDDataInfo();
    }

    /**
     * Synchronized like the other handle users, so the handle cannot be closed in the disconnect
     * callback while it is being queried.
     */
    public synchronized boolean isCharacteristicExists(UUID serviceUUID, UUID characteristicUUID) {

        boolean returnValue = false;

        if (isConnected() && mBluetoothGatt != null) {

            BluetoothGattService gattService = mBluetoothGatt.getService(serviceUUID);

            if (gattService != null) {

                // A local is used, so mPendingCharacteristic, which onDescriptorRead compares
                // against, keeps the target of a pending notification request.
                BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(characteristicUUID);

                if (characteristic != null) {

                    returnValue = true;
                }
            }else{
                ApolloLogger.getInstance().d(TAG,"In isCharacteristicExists returning: false 2");
            }

        }else{
            ApolloLogger.getInstance().d(TAG,"In isCharacteristicExists returning: false 1");
        }

        return returnValue;

    }

    public boolean isConnected() {
        return connectionState == STATE_CONNECTED;
    }

    /**
     * Returns without work on a null characteristic, an empty value, or an empty intermediate
     * string; exceptions are logged and sent to Crashlytics.
     */
    public void processECMCharacteristic(final BluetoothGattCharacteristic characteristic) {

        if (characteristic == null) {
            return;
        }

        try {

            if (characteristic.getValue() == null || characteristic.getValue().length == 0)
                return;

            // Converts the bytes to hex and then back to text, so the parser always receives a
            // string built from the raw payload.
            String rawData = Utils.bytesToHex(characteristic.getValue());

            if (rawData.isEmpty())
                return;

            String value = Utils.hexToText(rawData);

            if (value.isEmpty())
                return;

            processECMCharacteristicValues(value);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("IntanglesBLEGattBluetooth.processECMCharacteristic(): ", e.getMessage());
            ApolloLogger.getInstance().e("",  "Exception",e);
        }
    }

    public void requestCharacteristicNotification(final UUID serviceUUID, final UUID characteristicUUID) {
        performNotificationRequest(serviceUUID, characteristicUUID);
    }

    /**
     * Writes the two bytes 0x01, 0x02 to the command characteristic; when the write completes,
     * onCharacteristicWrite goes on to notification setup.
     */
    public void sendAppIdentification(){

        ApolloLogger.getInstance().d(TAG,"In sendAppIdentification");

        byte[] value = new byte[2];
        value[0] = (byte)0x01;
        value[1] = (byte)0x02;
        writeCharacteristicValue(OBD_SERVICE,OBD_INT_DATA_POINT,value);

    }

    /**
     * Starts notification setup on the measurement characteristic only while connected; each call
     * also replaces obdDataInfo with a new instance.
     */
    public void setTXNotification() {

        if(isConnected()){
            ApolloLogger.getInstance().d(TAG,"In setTXNotification isConnected: true");
            initOBDDataInfo();
            requestCharacteristicNotification(OBD_SERVICE, OBD_MEASUREMENT);

        }else{
            ApolloLogger.getInstance().d(TAG,"In setTXNotification isConnected: false");
        }

    }

    /**
     * Public entry point for command writes, used for both the identification bytes and "$RIF"
     * requests.
     */
    public void writeCharacteristicValue(UUID serviceUUID, UUID characteristicUUID, byte[] value) {

        ApolloLogger.getInstance().d(TAG,"In writeCharacteristicValue");
        performCharacWrite(serviceUUID, characteristicUUID, value);

    }

}
