/*
 * Measures odometer distance during a PU period and keeps the driver's daily PU accumulation in
 * DriverAcum. setDriver loads the stored daily total. startPU registers for ECM odometer readings.
 * OnOdometer adds the distance since its baseline reading to that total and saves it at most every
 * 15 seconds. stopPU unregisters, notifies the OnPUComplete callbacks, saves the final total and
 * resets. Under a Canadian ruleset, passing Core.PU_DISTANCE_MAX ends the period. One shared
 * instance holds all state.
 */
package distance;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.rulesets.canada.EventManagerCanada;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.data.IECMData;

import java.util.ArrayList;
import java.util.Date;

import modelClasses.Driver;
import modelClasses.DriverAcum;

import services.ApolloLogger;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

public class PUDistanceDataManager implements IECMData {
    private static final String TAG = "PUDistanceDataManager";
    private static PUDistanceDataManager puDistanceDataManager;
    /**
     * -1 means no baseline yet; stopPU sets -1 and the 24-hour rollover sets 0, and either way the
     * next reading becomes the baseline.
     */
    private double startingOdoOnPu = -1.0;
    private double endingOdoOnPu = -1.0;
    private final ArrayList<OnPUComplete> dataListeners = new ArrayList<>();
    private long startTimeInPUInMillis = 0;
    /**
     * Start time of the previous period, kept by stopPU for the 24-hour check in startPU.
     */
    private long lastStartTimeInPUInMillis = 0;
    private Driver driver = null;
    /**
     * Daily total loaded by setDriver and added to this period's distance.
     */
    private double startingPU = 0.0;
    /**
     * Time of the last DriverAcum write; 0 means none yet, so the first change writes at once.
     */
    private long lastUpdatePUDataInDB = 0;
    private boolean inPU = false;


    public static PUDistanceDataManager getInstance() {
        try {
            if (puDistanceDataManager == null) {
                puDistanceDataManager = new PUDistanceDataManager();
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getInstance(): ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return puDistanceDataManager;
    }

    @Override
    public void OnEngineState(boolean isEngineOn) {

    }

    @Override
    public void OnRPM(ECMDoubleValue rpm, boolean isEngineRunning) {

    }

    @Override
    public void OnOdometer(ECMDoubleValue odometer) {
        long currentTime = new Date().getTime();
        long elapsedTimeInMillis = (currentTime - startTimeInPUInMillis);
        // More than 24 hours after the period start, the baseline and carried total are dropped
        // and the clock restarts; the following block then takes this reading as the new baseline.
        if (elapsedTimeInMillis > (1000 * 60 * 60 * 24)) {
            startingOdoOnPu = 0;
            endingOdoOnPu = 0;
            startingPU = 0.0;
            startTimeInPUInMillis = currentTime;
        }
        // Takes this reading as the baseline when none exists and no total is carried. With a
        // non-zero startingPU the final else branch sets the baseline instead.
        if (endingOdoOnPu == startingOdoOnPu && startingPU == 0.0 && startingOdoOnPu <= 0) {
            startTimeInPUInMillis = currentTime;
            startingOdoOnPu = odometer.getValue();
            endingOdoOnPu = odometer.getValue();
        }
        endingOdoOnPu = odometer.getValue();
        if (startingOdoOnPu > 0) {
            Driver driver = MySingleton.getInstance().getActiveDriver();
            // Uses the active driver rather than the field. Example: carried 12, baseline 1000,
            // reading 1030 gives 42, and under a Canadian ruleset a value above
            // Core.PU_DISTANCE_MAX stops the period.
            if (Utils.isCanada(driver.getRuleSet()) && (endingOdoOnPu - startingOdoOnPu + startingPU) > Core.PU_DISTANCE_MAX) {
                stopPU();
                ECMDataManager.getInstance().removeDataListener(this);
            } else {
                // Writes only once the odometer has moved. With the 15-second throttle, after a
                // write at t a reading at t+10 s is skipped and one at t+16 s is written.
                if (startingOdoOnPu != endingOdoOnPu) {

                    //if no acum saved in DB
                    if (lastUpdatePUDataInDB != 0 && (currentTime - lastUpdatePUDataInDB) <= 15000) {
                        //Don't update
                    } else {
                        ApolloLogger.getInstance().d(TAG, "Updating now endingOdoOnPu: " + endingOdoOnPu + " startingOdoOnPu: " + startingOdoOnPu + " distanceInPU: " + (endingOdoOnPu - startingOdoOnPu + startingPU) + " PU time : " + (currentTime - startTimeInPUInMillis));
                        DriverAcum da = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
                        da.setPuDailyAcum(endingOdoOnPu - startingOdoOnPu + startingPU);
                        da.setPu24HTimestamp(EventManagerCanada.GetDayStartTime(da.getPu24HTimestamp(), (System.currentTimeMillis() / 1000)));
                        DriverAcumBL.UpdateDriverAcum(da);
                        lastUpdatePUDataInDB = currentTime;
                    }
                }

            }
        } else if (startingOdoOnPu <= 0) {
            startingOdoOnPu = endingOdoOnPu;
        }
        ApolloLogger.getInstance().d(TAG, "After Update endingOdoOnPu: " + endingOdoOnPu + " startingOdoOnPu: " + startingOdoOnPu + " distanceInPU: " + (endingOdoOnPu - startingOdoOnPu + startingPU) + " PU time : " + (currentTime - startTimeInPUInMillis));
    }

    @Override
    public void OnSpeed(ECMDoubleValue speed) {

    }

    @Override
    public void OnTotalEngineHours(ECMDoubleValue totalEngineHours) {

    }

    @Override
    public void OnVIN(ECMStringValue vin) {

    }

    public boolean isInPU() {
        return inPU;
    }

    /**
     * Must run before startPU, which throws while no driver is set; it loads the stored daily
     * total as the carried distance.
     */
    public void setDriver(Driver driver) {
        this.driver = driver;
        DriverAcum da = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
        startingPU = da.getPuDailyAcum();
    }

    public void startPU(long startTimeInPU, OnPUComplete onPUComplete) throws Exception {
        if (onPUComplete != null)
            dataListeners.add(onPUComplete);
        if (driver == null) throw new Exception("Please execute setDriver function before calling this function.");

        Driver driver = MySingleton.getInstance().getActiveDriver();
        // Refuses to start under a Canadian ruleset when the carried total is already above the
        // maximum and the previous start was within 24 hours. stopPU then notifies the callbacks
        // at once, including the one just added.
        if (Utils.isCanada(driver.getRuleSet()) && startingPU > Core.PU_DISTANCE_MAX && (System.currentTimeMillis() - lastStartTimeInPUInMillis < 1000 * 60 * 60 * 24)) {
            stopPU();
            ApolloLogger.getInstance().d(TAG, "PU distance over for the day _startTimeInPU: " + startTimeInPU);
        } else {

            // The start time arrives in seconds; 0 means start now.
            startTimeInPUInMillis = startTimeInPU * 1000;
            if (startTimeInPUInMillis == 0) startTimeInPUInMillis = System.currentTimeMillis();
            ECMDataManager.getInstance().addDataListener(this);
            inPU = true;
            ApolloLogger.getInstance().d(TAG, "In startPU _startTimeInPU: " + startTimeInPU);
        }
    }

    /**
     * Callbacks are notified and cleared on every call, not only when the limit is reached.
     * Without a reading since the start, both odometer values are -1, so the saved total equals
     * startingPU.
     */
    public void stopPU() {
        ECMDataManager.getInstance().removeDataListener(this);

        //Callback here
        for (int i = 0; i < dataListeners.size(); i++) dataListeners.get(i).PUDistanceCompleteForTheDay();
        dataListeners.clear();

        inPU = false;
        if (driver != null) {
            DriverAcum da = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            da.setPuDailyAcum(endingOdoOnPu - startingOdoOnPu + startingPU);
            DriverAcumBL.UpdateDriverAcum(da);
        }
        driver = null;
        startingOdoOnPu = -1;
        endingOdoOnPu = -1;
        // Keeps the start time for the next 24-hour check; repeated calls do not overwrite it with
        // 0.
        if (startTimeInPUInMillis != 0) lastStartTimeInPUInMillis = startTimeInPUInMillis;
        startTimeInPUInMillis = 0;
        startingPU = 0;
        lastUpdatePUDataInDB = 0;
        ApolloLogger.getInstance().d(TAG, "In stopPU");
    }
}
