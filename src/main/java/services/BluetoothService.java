/*
 * Registers itself with ECMDataManager on create and unregisters on destroy. In between, each ECM
 * callback stores its latest value in a static field, and the static getters expose that value to
 * the rest of the app without binding to the service. OnSpeed also moves the shared
 * MovementProcess snapshots held in MySingleton, then asks AlarmService to check idle and running
 * time. Errors in setup and in the snapshot update are reported and swallowed.
 */
package services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import bussinessLogic.EventBL;
import bussinessLogic.MovementSnapshotBL;
import distance.NoLocationDistanceChecker;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.data.IECMData;

import modelClasses.MovementProcess;
import utils.Core;
import utils.MySingleton;
import utils.Utils;

/**
 * Keeps the last ECM readings that ECMDataManager hands on. Each speed reading also runs the
 * automatic on-duty/driving check, unless a login has switched that off (canCheckSpeed). Engine
 * state changes write the engine power-up and shut-down events.
 */
public class BluetoothService extends Service implements IECMData {
    private static final String TAG = "BluetoothService";

    /**
     * Static and public so other classes can switch the per-reading check in OnSpeed off and on.
     * It gates only the AlarmService call, not the snapshot update.
     */
    public static boolean canCheckSpeed = true;

    /** Speed 0 dated at the epoch until the first reading, so callers can read it without a check. */
    private static ECMDoubleValue lastSpeed = new ECMDoubleValue(0, 0L);
    /**
     * Null until the first reading arrives, as are the RPM, engine hours and VIN below, so callers
     * of their getters must check.
     */
    private static ECMDoubleValue lastOdometer;
    private static ECMDoubleValue lastRPM;
    private static ECMDoubleValue lastEngineHours;
    private static ECMStringValue lastVIN;
    /** The engine is taken as off until the ECM says otherwise. */
    private static boolean engineRunning;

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
            NoLocationDistanceChecker.getInstance().setContext(getApplicationContext());
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("BluetoothService.onCreate: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // The no-location checker lets go of the ECM readings while no driver is active; each
            // start (AlarmService's tick after a login) hands it back.
            ECMDataManager.getInstance().addDataListener(NoLocationDistanceChecker.getInstance());
        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and registers this listener again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            // Only this service is removed; the no-location checker added in onStartCommand stays
            // registered.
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
        // A change of state writes the engine power-up or shut-down event.
        if (isEngineRunning == engineRunning) return;
        // The new state is stored before the event is written, so a repeat of the same state is
        // ignored even if the event call throws.
        engineRunning = isEngineRunning;
        if (isEngineRunning) {
            EventBL.onStartEngine();
        } else {
            EventBL.onStopEngine();
        }
    }

    @Override
    public void OnOdometer(ECMDoubleValue odometer) {
        lastOdometer = odometer;
    }

    @Override
    public void OnRPM(ECMDoubleValue rpm, boolean isEcmConnected) {
        // isEcmConnected is not used; only the reading is kept.
        lastRPM = rpm;
    }

    @Override
    public void OnSpeed(ECMDoubleValue speed) {
        // Stored before the null check below, so a null reading replaces the last speed and
        // getLastSpeed then returns null.
        lastSpeed = speed;
        try {
            MovementProcess mp = MySingleton.getInstance().getMovementProcess();
            if (mp != null && speed != null) {
                // The snapshots are dated with the reading's own time, not the phone clock.
                long now = speed.getTimestamp().getTime();
                // Above the motion threshold, firstInMotion is reset only at the start of a run:
                // when it was never set (timestamp 0) or the last stop is newer than the last
                // motion. lastInMotion moves on every reading. Example: lastInMotion is at 50 and
                // the last stop at 100. A reading at 200 sets firstInMotion and lastInMotion to
                // 200. A reading at 210 then moves only lastInMotion, because 100 is not newer
                // than 200.
                if (speed.getValue() > Core.VELOCITY_IN_MOTION) {
                    if (mp.getFirstInMotion().getTimestamp() == 0 || mp.getLastStopped().getTimestamp() > mp.getLastInMotion().getTimestamp()) {
                        MovementSnapshotBL.updateMovementSnapshot(mp.getFirstInMotion(), now);
                    }
                    MovementSnapshotBL.updateMovementSnapshot(mp.getLastInMotion(), now);
                } else {
                    // The mirror case at or below the threshold. The start of a stop also copies
                    // the odometer and engine hours, when known, onto the first-stopped snapshot.
                    if (mp.getFirstStopped().getTimestamp() == 0 || mp.getLastInMotion().getTimestamp() > mp.getLastStopped().getTimestamp()) {
                        MovementSnapshotBL.updateMovementSnapshot(mp.getFirstStopped(), now);
                        if (lastOdometer != null) mp.getFirstStopped().setOdometer(lastOdometer.getValue());
                        if (lastEngineHours != null) mp.getFirstStopped().setEngineHours(lastEngineHours.getValue());
                    }
                    MovementSnapshotBL.updateMovementSnapshot(mp.getLastStopped(), now);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("BluetoothService.OnSpeed: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        // Runs after the snapshot update, and it also runs when no MovementProcess exists.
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
