package services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.data.IECMData;

import utils.Utils;

/**
 * Keeps the last ECM readings that ECMDataManager hands on. Each speed reading also runs the
 * automatic on-duty/driving check, unless a login has switched that off (canCheckSpeed).
 */
public class BluetoothService extends Service implements IECMData {
    private static final String TAG = "BluetoothService";

    public static boolean canCheckSpeed = true;

    /** Speed 0 dated at the epoch until the first reading, so callers can read it without a check. */
    private static ECMDoubleValue lastSpeed = new ECMDoubleValue(0, 0L);
    private static ECMDoubleValue lastOdometer;
    private static ECMDoubleValue lastRPM;
    private static ECMDoubleValue lastEngineHours;
    private static ECMStringValue lastVIN;

    public static ECMDoubleValue getLastSpeed() {
        return lastSpeed;
    }

    public static ECMDoubleValue getLastOdometerValue() {
        return lastOdometer;
    }

    public static ECMDoubleValue getLastRPMValue() {
        return lastRPM;
    }

    public static ECMDoubleValue getLastEngineHoursValue() {
        return lastEngineHours;
    }

    public static ECMStringValue getLastVINValue() {
        return lastVIN;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            ECMDataManager.getInstance().addDataListener(this);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("BluetoothService.onCreate: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            ECMDataManager.getInstance().removeDataListener(this);
        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void OnEngineState(boolean isEngineRunning) {
    }

    @Override
    public void OnOdometer(ECMDoubleValue odometer) {
        lastOdometer = odometer;
    }

    @Override
    public void OnRPM(ECMDoubleValue rpm, boolean isEcmConnected) {
        lastRPM = rpm;
    }

    @Override
    public void OnSpeed(ECMDoubleValue speed) {
        lastSpeed = speed;
        if (canCheckSpeed) {
            AlarmService.checkIdleAndRunningTimeFromBluetoothService();
        }
    }

    @Override
    public void OnTotalEngineHours(ECMDoubleValue totalEngineHours) {
        lastEngineHours = totalEngineHours;
    }

    @Override
    public void OnVIN(ECMStringValue vin) {
        lastVIN = vin;
    }
}
