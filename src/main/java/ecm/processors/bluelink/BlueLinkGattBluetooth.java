/*
 * Connects to one BLE device over GATT, reads its VIN once and then polls an ECM characteristic,
 * decoding fixed hex offsets of each reply into speed, odometer, engine hours, RPM and ignition
 * state for ECMDataManager. Control runs from connect() through onConnectionStateChange, which
 * starts service discovery, to onServicesDiscovered, which schedules the polling Runnable and
 * queues the VIN read. Every read result comes back through onCharacteristicRead, which routes it
 * by characteristic UUID. The GATT handle, connection state and ECM characteristic are fields
 * shared by the callback and the Runnable on the main Looper.
 */
package ecm.processors.bluelink;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;

import java.util.Date;
import java.util.UUID;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

/**
 * Singleton around one GATT link. After discovery it reads the VIN once, then polls the ECM
 * characteristic on a Handler until the link reports DISCONNECTED or disconnect() is called.
 */
public class BlueLinkGattBluetooth
{
    private static final String TAG = "BlueLinkGattBluetooth";

    /**
     * The service must be found first; the VIN and ECM characteristics are then looked up inside
     * it by exact UUID match.
     */
    private final UUID SERVICE_UUID          = UUID.fromString("00000000-cb73-437d-8fad-842c16c7aa6f");
    private final UUID VIN_UUID              = UUID.fromString("00001b01-cb73-437d-8fad-842c16c7aa6f");
    private final UUID ECM_UUID              = UUID.fromString("00001b02-cb73-437d-8fad-842c16c7aa6f");

    /**
     * Created lazily by getInstance(); connect() also passes this singleton's callback, so all
     * links report to one object.
     */
    private static BlueLinkGattBluetooth instance;
    private        BluetoothGatt         mBluetoothGatt;
    private        Handler               handler;

    /**
     * Only isConnected() reads this; a failed connect status leaves the previous value in place.
     */
    private int connectionState = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * Set when services are discovered and read on every poll; disconnect does not clear it, so
     * the null check on mBluetoothGatt is what stops reads after a link ends.
     */
    private BluetoothGattCharacteristic bluetoothGattCharacteristic = null;

    /**
     * The Handler is created on first use and binds to the main Looper. A zero delay
     * makes the first ECM read run on the Looper's next pass.
     */
    private void executeJobUsingHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(mRunnable, 0L);
    }

    /**
     * Both the discovery step and each read result arrive here, so this object drives the whole
     * read cycle.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback()
    {
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            try
            {
                byte[] bytes = characteristic.getValue();
                String data = "";
                // ECM replies are hex-encoded before parsing; any other UUID leaves data empty and
                // only the log line runs.
                if (characteristic.getUuid().equals(ECM_UUID))
                {
                    data = Utils.bytesToHex(bytes);
                    processData(data);
                }
                else if(characteristic.getUuid().equals(VIN_UUID))
                {
                    data = new String(bytes, 0, bytes.length);
                    ApolloLogger.getInstance().i(TAG, "VIN: " + data);
                    // The length check runs before any trimming, so trailing "*" characters count
                    // toward it. For example, a 17-character VIN followed by "**" is 19
                    // characters, passes, and is cut at index 17 to send the 17 characters.
                    if(data.length() > 15)
                    {
                        if(!data.contains("*"))
                        {
                            ECMDataManager.getInstance().OnVIN(new ECMStringValue(data));
                        }
                        else
                        {
                            int position = data.indexOf("*");
                            // A "*" at index 0 leaves nothing to send, so that value is dropped.
                            if(position > 0)
                            {
                                ECMDataManager.getInstance().OnVIN(new ECMStringValue(data.substring(0,position)));
                            }
                        }
                    }
                }

                ApolloLogger.getInstance().i(TAG, "processData: " + data);
            }

            catch (Exception ex)
            {
                Utils.SendErrorToFirebaseCrashlytics("BlueLinkGattBluetooth.onCharacteristicWrite(): ", ex.getMessage());
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            try
            {
                // Only the STATE_DISCONNECTED branch tears the link down; the other branches just
                // record state.
                switch (newState)
                {
                    case BluetoothProfile.STATE_CONNECTED:
                        // A connected event with a failing status neither updates the state nor
                        // starts discovery, so no polling begins for that link.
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

                    // Closing here and removing the Runnable stops polling when the link drops on
                    // its own; reads already scheduled stop at the null check in run().
                    case BluetoothProfile.STATE_DISCONNECTED:
                        connectionState = BluetoothProfile.STATE_DISCONNECTED;
                        if (mBluetoothGatt != null)
                            mBluetoothGatt.close();

                        mBluetoothGatt = null;

                        if(handler != null)
                            handler.removeCallbacks(mRunnable);

                        break;
                }
            }
            catch (Exception ex)
            {
                Utils.SendErrorToFirebaseCrashlytics("BlueLinkGattBluetooth.onConnectionStateChange(): ", ex.getMessage());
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
                        // Polling is scheduled before the VIN read is queued, but the Handler runs
                        // it on a later Looper pass, so the VIN read is normally issued first.
                        bluetoothGattCharacteristic = s1.getCharacteristic(ECM_UUID);
                        if (bluetoothGattCharacteristic != null)
                        {
                            executeJobUsingHandler();
                        }
                        // A missing ECM characteristic still lets the VIN be read; a missing
                        // service skips both.
                        BluetoothGattCharacteristic c1 = s1.getCharacteristic(VIN_UUID);
                        if (c1 != null)
                        {
                            gatt.readCharacteristic(c1);
                        }
                    }
                }
                else
                    Utils.SendErrorToFirebaseCrashlytics("BlueLinkGattBluetooth.onServicesDiscovered().Status: ", String.valueOf(status));
            }
            catch (Exception ex)
            {
                Utils.SendErrorToFirebaseCrashlytics("BlueLinkGattBluetooth.onServicesDiscovered(): ", ex.getMessage());
            }
        }
    };

    // Polls the ECM characteristic every 5 seconds
    private final Runnable mRunnable = new Runnable()
    {
        @Override
        public void run() {
            try {
                // Either null means there is no link or no ECM characteristic, so this pass does
                // no read but still reschedules.
                if(mBluetoothGatt != null && bluetoothGattCharacteristic != null)
                {
                    mBluetoothGatt.readCharacteristic(bluetoothGattCharacteristic);
                }
            }
            catch(Exception ex)
            {
                Utils.SendErrorToFirebaseCrashlytics("BlueLinkGattBluetooth.mRunnable.run: ", ex.getMessage());
            }
            // Rescheduling is unconditional, even after a failed read, so the loop ends only
            // through removeCallbacks in disconnect() or the disconnected callback.
            handler.postDelayed(mRunnable, 5000);
        }
    };

    /**
     * The instance is made on the first call and returned as-is after that.
     */
    public static BlueLinkGattBluetooth getInstance()
    {
        try
        {
            if (instance == null)
                instance = new BlueLinkGattBluetooth();
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("BlueLinkGattBluetooth.getInstance(): ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

        return instance;
    }

    /**
     * Reads fixed character offsets of the hex string. Each field is sent as soon as it parses, so
     * a short or malformed reply throws part way and only the fields before the failure reach
     * ECMDataManager.
     */
    private void processData(String command)
    {
        try
        {
            String lineEnding = "ECM data:";

            //Speed
            int i = Integer.parseInt(Utils.flipHEX(command.substring(4, 8)), 16) / 256;
            // The speed comes from characters 4 to 7 after Utils.flipHEX, parsed as hex and
            // integer-divided by 256; a parsed 7680 gives 30 before ConvertKmhToMPH, and speeds
            // from 0 up to but not including 250 are sent.
            double speed = Utils.ConvertKmhToMPH(i);
            lineEnding = lineEnding + " SPEED: " + speed;

            if (speed >= 0.0 && speed < 250.0)
            {
                ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));
            }
            ApolloLogger.getInstance().i(TAG, "speed: " + speed);

            //Odometer
            double miles = Utils.ConvertKmToMiles(Integer.parseInt(Utils.flipHEX(command.substring(8, 16)), 16) * 0.005);
            lineEnding = lineEnding + " ODO: " + miles;

            // Characters 8 to 15 are parsed as hex and scaled by 0.005; a parsed 200000 gives
            // 1000.0 before ConvertKmToMiles. Eight hex digits above 7FFFFFFF make
            // Integer.parseInt throw, which also skips engine hours, RPM and ignition.
            if (miles >= 0.0 && miles < 1E07)
                ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(miles));

            ApolloLogger.getInstance().i(TAG, "odometer: " + miles);

            //Engine Hours
            int sec = Integer.parseInt(Utils.flipHEX(command.substring(32, 40)), 16);
            // Characters 32 to 39 hold seconds; 7200 seconds gives 2.0 hours.
            double engHR = sec / 3600.0;
            lineEnding = lineEnding + " ENG: " + engHR;

            if (engHR >= 0.0 && engHR < 9.999999E06)
                ECMDataManager.getInstance().OnTotalEngineHours( new ECMDoubleValue(engHR));

            ApolloLogger.getInstance().i(TAG, "engine hours: " + engHR);

            //RPM
            String rpmHEX = Utils.flipHEX(command.substring(50, 54));
            // Characters 50 to 53 are scaled by 0.25; a parsed 8000 gives 2000.0 RPM. Values of
            // 4000 or more are logged but not sent, and the RPM field is parsed before ignition
            // even though it lies later in the string.
            double rpm = Integer.parseInt(rpmHEX, 16) * 0.25;
            lineEnding = lineEnding + " RPM: " + rpm;

            if (rpm >= 0.0 && rpm < 4000.0)
                 ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), false);

            ApolloLogger.getInstance().i(TAG, "RPM: " + rpm);

            //Ignition
            int state = Integer.parseInt(Utils.flipHEX(command.substring(40, 42)), 16);
            // The two characters at 40 and 41 form the ignition byte; any nonzero value reports
            // the engine as on.
            lineEnding = lineEnding + " IGNITION: " + state;

            ECMDataManager.getInstance().OnEngineState(state > 0);

            ApolloLogger.getInstance().i(TAG, "IGNITION: " + state);

            if (!"ECM data:".equals(lineEnding))
            {
                // The assembled summary of all five fields goes to the ECM log file and the debug
                // log.
                Utils.CreateECMLogFile(lineEnding);
                ApolloLogger.getInstance().d(getClass().getSimpleName(), lineEnding + " :: " + System.currentTimeMillis() + " :: " + new Date().toString());
            }
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("BlueLinkGattBluetooth.processData: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }


    /**
     * A null device is ignored. Any earlier handle is closed before a new connection is opened,
     * with autoConnect false.
     */
    public void connect(BluetoothDevice bluetoothDevice)
    {
        if(bluetoothDevice != null)
        {
            if (mBluetoothGatt != null)
            {
                mBluetoothGatt.close();
            }
            mBluetoothGatt = bluetoothDevice.connectGatt(MyApplication.GetAppContext(), false, BlueLinkGattBluetooth.getInstance().mGattCallback);
        }
    }

    /**
     * Without this the polling would keep rescheduling itself after close().
     */
    public void disconnect()
    {
        if(mBluetoothGatt != null)
        {
            mBluetoothGatt.disconnect();
            // Once the handle is closed, the state reset and Runnable removal are done here rather
            // than left to onConnectionStateChange.
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            connectionState = BluetoothProfile.STATE_DISCONNECTED;
            if(handler != null)
                handler.removeCallbacks(mRunnable);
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
