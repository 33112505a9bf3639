/*
 * Receives engine readings (odometer, RPM, speed, engine hours, VIN and engine state), keeps the
 * latest odometer, RPM and speed, and forwards each reading to every registered IECMData listener.
 * Odometer readings pass through a gate. A first reading, a zero baseline or an unchanged value
 * becomes the baseline. A later, larger reading with a newer timestamp is forwarded, and its
 * increase is reported as ECM distance to DistanceDataManager. OnOdometerWithVisual instead adds
 * each accepted increase to the vehicle profile's visual mileage and forwards that running total.
 * Whether the ECM counts as connected depends on how old the last RPM and speed readings are.
 */
package ecm.data;

import apollo.hos.malfunctions.EcmDisconnectionHandler;
import apollo.hos.malfunctions.EcmDisconnectionHandlerProvider;

import bussinessLogic.VehicleProfileBL;

import com.google.gson.Gson;

import distance.DistanceDataManager;
import distance.DistanceDoubleValue;

import interfaces.OnECMChangeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import modelClasses.VehicleProfile;

import services.ApolloLogger;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

/**
 * Manages ECM data and notifies listeners on new data available
 */
public class ECMDataManager {
    private static final String TAG = "ECMDataManager";
    /**
     * Lazily created shared instance, built by getInstance on its first successful call.
     */
    private static ECMDataManager ecmDataManager = null;
    private final EcmDisconnectionHandler ecmDisconnectionHandler;
    /**
     * A copy-on-write list, so listeners can be added or removed while a notification loop runs;
     * each loop iterates over a snapshot.
     */
    private List<IECMData> dataListeners = new CopyOnWriteArrayList<>();
    /**
     * Baseline for odometer deltas. Null or zero means there is no usable baseline yet, so the
     * next reading is adopted as it is.
     */
    private ECMDoubleValue lastOdometer = null;
    private ECMDoubleValue lastRpm = null;
    private ECMDoubleValue lastSpeed = null;
    private OnECMChangeListener onECMChangeListener;

    public ECMDataManager(EcmDisconnectionHandler ecmDisconnectionHandler) {
        this.ecmDisconnectionHandler = ecmDisconnectionHandler;
    }

    /**
     * Builds the instance on first use with the provider's disconnection handler. Exceptions are
     * logged and reported, and the method then returns whatever instance exists, which can be
     * null.
     */
    public static ECMDataManager getInstance() {
        try {
            if (ecmDataManager == null) {
                EcmDisconnectionHandler ecmDisconnectionHandler = EcmDisconnectionHandlerProvider.INSTANCE.getInstance();
                ecmDataManager = new ECMDataManager(ecmDisconnectionHandler);
                ecmDataManager.lastOdometer = null;
                ecmDataManager.lastRpm = null;
                ecmDataManager.lastSpeed = null;
            }
        } catch (Exception ex) {
            utils.Utils.SendErrorToFirebaseCrashlytics(TAG + ".getInstance(): ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
        return ecmDataManager;
    }

    /**
     * Reads a persisted flag; it counts as set only when the stored string equals "true".
     */
    private static boolean isECMJustConnected() {
        String value = utils.Utils.GetValue("shouldCaptureFirstOdometerValueJustAfterConnection");
        return value.equals(String.valueOf(true));
    }

    private static void setECMJustConnectedToFalse() {
        utils.Utils.SaveKey("shouldCaptureFirstOdometerValueJustAfterConnection", String.valueOf(false));
    }

    public void OnEngineState(boolean isEngineRunning) {
        for (IECMData data : dataListeners) {
            data.OnEngineState(isEngineRunning);
        }
    }

    public void OnOdometer(ECMDoubleValue value) {
        ApolloLogger.getInstance().d(TAG, "ECM Distance calculation value: " + new Gson().toJson(value)
                + " lastOdometer: " + new Gson().toJson(lastOdometer));
        // While the persisted just-connected flag is set, the first odometer value after
        // connection is saved as its own snapshot. The flag is then cleared so later readings
        // don't overwrite that snapshot.
        if (isECMJustConnected()) {
            Utils.SaveKey("odometerSnapshotJustAfterConnection", value.toString());
            setECMJustConnectedToFalse();
        }
        utils.Utils.SaveKey("odometerSnapshot", value.toString());
        // Baseline branch: the reading becomes the baseline and is forwarded, but no distance is
        // reported.
        if (lastOdometer == null || lastOdometer.getValue() == 0 || lastOdometer.getValue() == value.getValue()) {
            lastOdometer = value;
            // The change listener is called only when one is set and the profile's ECM mileage is
            // exactly zero.
            if (isECMOdometerBack()) {
                getOnECMChangeListener().OnECMOdometerChange(value);
            }
            for (IECMData data : dataListeners) {
                data.OnOdometer(value);
            }
        } else if (lastOdometer != null) {
            // Readings lower than the baseline are dropped and the baseline is kept, so a falling
            // odometer never produces negative distance.
            if (lastOdometer.getValue() <= value.getValue()) {
                double timeDifferenceInSeconds = (value.getTimestamp().getTime() - lastOdometer.getTimestamp()
                        .getTime()) / 1000.0;
                // Only a strictly newer timestamp counts. Example: a baseline of 1000.0 at time t
                // and a reading of 1000.5 at t+30 s report a distance of 0.5 under the ECM
                // provider ordinal, and 1000.5 becomes the baseline.
                if (timeDifferenceInSeconds > 0) {
                    if (isECMOdometerBack()) {
                        getOnECMChangeListener().OnECMOdometerChange(value);
                    }
                    for (IECMData data : dataListeners) {
                        data.OnOdometer(value);
                    }
                    double distance = (value.getValue() - lastOdometer.getValue());
                    DistanceDoubleValue distanceDoubleValue = new DistanceDoubleValue(distance, Core.DistanceProvider.ECM.ordinal());
                    DistanceDataManager.getInstance().onDistanceResultByECM(distanceDoubleValue);
                    lastOdometer = value;
                }
            }
        }
    }

    /**
     * Uses the same baseline rules as OnOdometer, but listeners receive the profile's visual
     * mileage instead of the raw reading. Raw readings serve only as the baseline and for deltas.
     * Nothing happens when no vehicle profile is loaded.
     */
    public void OnOdometerWithVisual(ECMDoubleValue currentOdoMeterReading) {
        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
        if (vehicleProfile != null) {
            if (lastOdometer == null || lastOdometer.getValue() == 0 || lastOdometer.getValue() == currentOdoMeterReading.getValue()) {
                lastOdometer = currentOdoMeterReading;
                if (isECMOdometerBack()) {
                    getOnECMChangeListener().OnECMOdometerChange(new ECMDoubleValue(vehicleProfile.getVisualVehicleMile(), currentOdoMeterReading.getTimestamp()));
                }
                for (IECMData data : dataListeners) {
                    data.OnOdometer(new ECMDoubleValue(vehicleProfile.getVisualVehicleMile(), currentOdoMeterReading.getTimestamp()));
                }
            } else if (lastOdometer != null) {
                if (lastOdometer.getValue() < currentOdoMeterReading.getValue()) {
                    double distance = currentOdoMeterReading.getValue() - lastOdometer.getValue();
                    VehicleProfile profile = MySingleton.getInstance().getVehicleProfile();
                    double timeDifferenceInHours = (currentOdoMeterReading.getTimestamp().getTime() - lastOdometer.getTimestamp().getTime()) / (60 * 60 * 1000.0);
                    // An increase is accepted only if the implied average speed stays below 120
                    // per hour. Example: baseline 500, then 540 after 0.5 h; the limit is 500 + 60
                    // = 560, so 40 is added to the visual mileage. A reading of 570 would be
                    // dropped and the baseline kept.
                    if ((timeDifferenceInHours > 0) && (profile != null) && (distance > 0)
                            && (currentOdoMeterReading.getValue() < (lastOdometer.getValue() + (timeDifferenceInHours * 120)))) { //no vehicle moves faster than 120 miles
                        // per hour
                        lastOdometer = currentOdoMeterReading;
                        // The new visual total is set on the profile and persisted before
                        // listeners are notified, so they receive the updated total.
                        double visualIndex = distance + profile.getVisualVehicleMile();
                        profile.setVisualVehicleMile(visualIndex);
                        VehicleProfileBL.UpdateVisualOdometerVehicleProfile(visualIndex);
                        if (isECMOdometerBack()) {
                            getOnECMChangeListener().OnECMOdometerChange(new ECMDoubleValue(visualIndex, currentOdoMeterReading.getTimestamp()));
                        }
                        for (IECMData data : dataListeners) {
                            data.OnOdometer(new ECMDoubleValue(visualIndex, currentOdoMeterReading.getTimestamp()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the reading that isECMConnected checks, and signals the disconnection handler before
     * forwarding.
     */
    public void OnRPM(ECMDoubleValue value, boolean isEcmConnected) {
        lastRpm = value;
        ecmDisconnectionHandler.handleOnRPMReceived();
        for (IECMData data : dataListeners) {
            data.OnRPM(value, isEcmConnected);
        }
    }

    public void OnSpeed(ECMDoubleValue value) {
        lastSpeed = value;
        double kphSpeed = value.getValue();
        for (IECMData data : dataListeners) {
            data.OnSpeed(value);
        }
    }

    public void OnTotalEngineHours(ECMDoubleValue value) {
        for (IECMData data : dataListeners) {
            data.OnTotalEngineHours(value);
        }
    }

    public void OnVIN(ECMStringValue value) {
        for (IECMData data : dataListeners) {
            data.OnVIN(value);
        }
    }

    /**
     * Listeners already in the list, compared by equals, are not added again.
     */
    public void addDataListener(IECMData listener) {
        if (!dataListeners.contains(listener))
            dataListeners.add(listener);
    }

    public double getLastOdometer() {
        if (lastOdometer == null) {
            return 0;
        } else {
            return lastOdometer.getValue();
        }
    }

    public double getLastRPM() {
        // Returns 0 instead of a stale value once the last RPM falls outside the 60-second
        // connection window.
        if (lastRpm == null || !isECMConnected()) {
            return 0;
        } else {
            return lastRpm.getValue();
        }
    }

    public double getLastSpeed() {
        // Returns 0 once the last speed reading is two minutes old or more.
        if (lastSpeed == null || !isSpeedECMConnected()) {
            return 0;
        } else {
            return lastSpeed.getValue();
        }
    }

    public OnECMChangeListener getOnECMChangeListener() {
        return onECMChangeListener;
    }

    public void setOnECMChangeListener(OnECMChangeListener onECMChangeListener) {
        this.onECMChangeListener = onECMChangeListener;
    }

    /**
     * Connected means the last RPM timestamp is under 60 whole seconds old. The age is truncated
     * to seconds, so 59.9 s counts as 59. A timestamp in the future gives a negative age and
     * counts as connected.
     */
    public boolean isECMConnected() {
        if (lastRpm == null) {
            return false;
        } else {
            long current = System.currentTimeMillis();
            long lastTimestamp = lastRpm.getTimestamp().getTime();
            long differenceInSeconds = (current - lastTimestamp) / 1000;
            return differenceInSeconds < 60;
        }
    }

    /**
     * Gates the OnECMOdometerChange calls: it needs a change listener, a loaded profile, and
     * profile ECM mileage of exactly zero.
     */
    public boolean isECMOdometerBack() {
        VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();
        return getOnECMChangeListener() != null && vp != null && vp.getEcmVehicleMiles() == 0;
    }

    public boolean isSpeedECMConnected() {
        if (lastSpeed == null) {
            return false;
        } else {
            long current = System.currentTimeMillis();
            long lastTimestamp = lastSpeed.getTimestamp().getTime();
            long differenceInSeconds = (current - lastTimestamp) / 1000;
            return differenceInSeconds < 60 * 2;
        }
    }

    public void removeDataListener(IECMData listener) {
        dataListeners.remove(listener);
    }

    /**
     * With the baseline cleared, the next odometer reading is adopted as the baseline without any
     * distance being reported.
     */
    public void resetLastOdometer() {
        lastOdometer = null;
    }
}
