/*
 * Tracks driving without a position fix and turns it into NO_LOCATION start and stop rows and the
 * positioning malfunction flag. As an ECM listener it receives odometer readings, and as a
 * location-result delegate it receives fixes from the Google provider it starts. Odometer readings
 * measure distance since the last accepted fix: crossing the threshold inserts a START row, and a
 * later fix inserts the matching STOP. Both paths call calculateAccumulatedNoGPSTime, which sums
 * the stored intervals and then triggers or clears the malfunction. Timing fields are static and
 * shared with the static accessors, while odometer baselines live on the single instance; the
 * database context comes only from setContext.
 */
package distance;

import android.content.Context;
import android.location.Location;

import apollo.hos.BuildConfig;
import apollo.hos.malfunctions.DependencyProvider;
import apollo.hos.malfunctions.interfaces.Malfunction;
import apollo.hos.malfunctions.interfaces.TimeProvider;

import com.google.gson.Gson;

import dataAccess.MySQLClass;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.data.IECMData;

import interfaces.IDelegateLocationProvider;
import interfaces.IDelegateLocationResult;

import java.util.List;

import modelClasses.ComplianceAccumulatedData;
import modelClasses.Driver;

import services.ApolloLogger;
import services.providers.GoogleLocationProvider;

import utils.MySingleton;
import utils.Utils;

public class NoLocationDistanceChecker implements IDelegateLocationResult, IECMData {

    private static final String TAG = "NoLocationDistanceChecker";
    /*
    Distance in km (8.01 km or 5 miles) travelled without a detected location after which
    a NO_LOCATION start event is recorded.
     */
    private final static double NOGPS_MALFUNC_DISTANCE =  (8.01);
    /**
     * Starts at class load time, so until the first fix arrives the 90-second check and the hours
     * value both measure from that moment.
     */
    private static long lastGPSDetectedUTC = System.currentTimeMillis();
    /**
     * Zero means no distance breach has been recorded since the last fix; a non-zero breach time
     * blocks further breach STARTs until onLocationResult resets it.
     */
    private static long gpsNotDetectedFor8KmUTC = 0;
    /**
     * Hours since the last fix, frozen once a breach is recorded and set to 0 on each accepted
     * fix.
     */
    private static double timeTakenToCover8Km = 0;//To get total added time into hours
    private static boolean noGPSForMinimum8KmOr5Mi = false;

    private static NoLocationDistanceChecker instance = null;
    /**
     * Milliseconds summed by calculateAccumulatedNoGPSTime; it is recomputed from the rows when
     * any exist, and only the previous value is used when the table is empty.
     */
    private static long accumulatedGpsOffTime = 0;
    /**
     * Armed by a breach START or by a STOP row; OnOdometer consumes it to add one backdated START
     * while the malfunction is active.
     */
    private static boolean stopRecordOfNOLocation = false;
    /**
     * Odometer value at the last accepted fix, -1 until the first odometer reading arrives.
     */
    private double lastOdoOnOnGPS = -1;
    private double currentOdo = -1;
    private Context context;
    /**
     * Milliseconds of accumulated time without a fix before the malfunction is triggered;
     * getInstance lowers it to 10 minutes in testing builds after construction.
     */
    private long accumulatedTimeToTriggerMalfunction = (1000 * 60 * 60);//1 hour
    private IDelegateLocationProvider locationProviderGoogle;
    private final Malfunction malfunction;
    private final TimeProvider timeProvider;

    /**
     * Registers for ECM data before the fields are assigned. Location updates are started only
     * when Play Services are available, otherwise no provider is started here.
     */
    private NoLocationDistanceChecker(final Malfunction malfunction,
                                      final TimeProvider timeProvider) {
        ApolloLogger.getInstance().d(TAG, "Inside NoLocationDistanceChecker");
        ECMDataManager.getInstance().addDataListener(this);
        this.malfunction = malfunction;
        this.timeProvider = timeProvider;

        if (Utils.isGooglePlayServicesAvailable()) {
            locationProviderGoogle = new GoogleLocationProvider(this);
            locationProviderGoogle.startLocationUpdates();
        }
    }

    /**
     * Pairs the NO_LOCATION rows in the order returned: the first START opens an interval, further
     * STARTs are skipped until a STOP adds stop minus start, and a STOP with nothing open is only
     * remembered as lastStop. Example: START 100, START 110, STOP 130, START 150 at now 170 gives
     * 30 plus 20 = 50.
     */
    private void calculateAccumulatedNoGPSTime() {
        ApolloLogger.getInstance().d(TAG, "To calculate accumulatedGpsOffTime now position malfunction active status: " + isPositioningMalfunctionActive());
        MySQLClass msc = MySQLClass.getInstance(context);
        List<ComplianceAccumulatedData> noLocationData = msc.getEventToAccumData("NO_LOCATION");
        boolean isStartEvent = false;
        long timeOfStart = 0;
        ComplianceAccumulatedData lastStart = null, lastStop = null;
        // The latest STOP must be older than this window (30 minutes in testing builds, 24 hours
        // otherwise) before the malfunction can be cleared.
        long timeOfLookupOfMalfunction = (BuildConfig.IS_TESTING_BUILD ? (1000 * 60 * 30) : (1000 * 60 * 60 * 24));
        if (noLocationData != null && noLocationData.size() > 0) {
            // Reset before summing so each call recomputes the total from the rows instead of
            // adding to the last result.
            accumulatedGpsOffTime = 0;
            ApolloLogger.getInstance().d(TAG, "accumulatedGpsOffTime now is 0 for recalculation");
            for (ComplianceAccumulatedData noLocationItem : noLocationData) {

                ApolloLogger.getInstance().d(TAG, "noLocationData: " + new Gson().toJson(noLocationItem));
                if (!isStartEvent && noLocationItem.startOrStop == ComplianceAccumulatedData.STARTORSTOP.START) {
                    timeOfStart = noLocationItem.timeOfActivity;
                    isStartEvent = true;
                } else if (isStartEvent && noLocationItem.startOrStop == ComplianceAccumulatedData.STARTORSTOP.START) {
                    //Skip
                } else if (isStartEvent && noLocationItem.startOrStop == ComplianceAccumulatedData.STARTORSTOP.STOP) {
                    long timeOfStop = noLocationItem.timeOfActivity;
                    if (isStartEvent) {
                        accumulatedGpsOffTime = accumulatedGpsOffTime + (timeOfStop - timeOfStart);
                    }
                    if (noLocationItem.startOrStop == ComplianceAccumulatedData.STARTORSTOP.STOP) {
                        timeOfStart = 0;
                        isStartEvent = false;
                    }
                    ApolloLogger.getInstance().d(TAG, "accumulatedGpsOffTime now is " + accumulatedGpsOffTime + " for recalculation");
                }
                // Tracks the latest row of each kind regardless of whether it was paired.
                if (noLocationItem.startOrStop == ComplianceAccumulatedData.STARTORSTOP.START) {
                    lastStart = noLocationItem;
                } else {
                    lastStop = noLocationItem;
                }
            }
            ApolloLogger.getInstance().d(TAG, "Last start event: " + (lastStart == null ? "null" : new Gson().toJson(lastStart)) + " Last nolocation stop event: " + (lastStop == null ? "null" : new Gson().toJson(lastStop)));
            // The open interval is measured from timeOfStart, the first START of the open run,
            // so repeated STARTs do not shorten it.
            if (isStartEvent && noLocationData.size() > 0 && timeOfStart > 0) {
                //NO Stop event
                accumulatedGpsOffTime = accumulatedGpsOffTime + (System.currentTimeMillis() - timeOfStart);
            }

            ApolloLogger.getInstance().d(TAG, "Outside for accumulatedGpsOffTime now is " + accumulatedGpsOffTime);

            // Clearing needs a total below the threshold, an active malfunction, a latest row that
            // is a STOP newer than the latest START, and that STOP older than the lookup window. A
            // total exactly equal to the threshold neither clears nor triggers.
            if (accumulatedGpsOffTime < accumulatedTimeToTriggerMalfunction && isPositioningMalfunctionActive()) {
                ApolloLogger.getInstance().d(TAG, "Checking for STOP event now timeOfLookupOfMalfunction: " + timeOfLookupOfMalfunction);
                if (lastStop != null && (lastStart == null || lastStop.timeOfActivity > lastStart.timeOfActivity) && System.currentTimeMillis() - lastStop.timeOfActivity > timeOfLookupOfMalfunction) {
                    ApolloLogger.getInstance().d(TAG, "Clearing positioning malfunction as no start of NO_LOCATION event");
                    malfunction.clearPositioningMalfunction(timeProvider.getCurrentTime());
                } else {
                    ApolloLogger.getInstance().d(TAG, "Clearing positioning malfunction not recommended");
                }
            } else {
                ApolloLogger.getInstance().d(TAG, "No position malfunction active at this time 1 accumulatedGpsOffTime: " + accumulatedGpsOffTime + " accumulatedTimeToTriggerMalfunction : " + accumulatedTimeToTriggerMalfunction + " timeOfLookupOfMalfunction: " + timeOfLookupOfMalfunction);
                // Triggers only when strictly above the threshold and not already active; below
                // the threshold with no malfunction active, only a log is written.
                if (accumulatedGpsOffTime > accumulatedTimeToTriggerMalfunction && !isPositioningMalfunctionActive()) {
                    ApolloLogger.getInstance().d(TAG, "Triggered position malfunction at this time 1");
                    malfunction.triggerPositioningMalfunction(timeProvider.getCurrentTime());
                }
            }
        } else {
            ApolloLogger.getInstance().d(TAG, "No data found in table for NO_LOCATION");
            // With no rows, the previous accumulatedGpsOffTime decides. For example, 20 minutes
            // left from the last calculation clears an active malfunction; the total is then reset
            // to 0.
            if (isPositioningMalfunctionActive()) {
                if (accumulatedGpsOffTime < accumulatedTimeToTriggerMalfunction) {
                    ApolloLogger.getInstance().d(TAG, "Clearing positioning malfunction as accumulatedGpsOffTime: " + accumulatedGpsOffTime + " is less than 1 hour");
                    malfunction.clearPositioningMalfunction(timeProvider.getCurrentTime());
                }
                accumulatedGpsOffTime = 0;
                ApolloLogger.getInstance().d(TAG, "In else accumulatedGpsOffTime now, clearing positioning malfunction is 0");
            } else {
                ApolloLogger.getInstance().d(TAG, "No position malfunction active at this time 2");
            }
        }
    }


    /**
     * Creates the single instance lazily with the malfunction and time dependencies from
     * DependencyProvider.INSTANCE.
     */
    public static NoLocationDistanceChecker getInstance() {
        if (instance == null) {
            final DependencyProvider dependencyProvider = DependencyProvider.INSTANCE;

            instance = new NoLocationDistanceChecker(dependencyProvider.getMalfunctionInstance(),
                    dependencyProvider.getTimeInstance());
            if (BuildConfig.IS_TESTING_BUILD) {
                //Changing to 10 minutes
                instance.accumulatedTimeToTriggerMalfunction = (1000 * 60 * 10);
            }
            ApolloLogger.getInstance().d(TAG, "NoLocationDistanceChecker initiated");
        }
        return instance;

    }

    /**
     * True from a breach START until the next accepted fix.
     */
    public static boolean noGPSForMinimum8KmOr5Mi() {
        return noGPSForMinimum8KmOr5Mi;
    }

    /**
     * Example: 45 minutes without a fix gives 0.75.
     */
    public static double getTimeTakenToCover8KmInHours() {
        //Returns in Hours
        return timeTakenToCover8Km;
    }

    /**
     * Reads a stored string flag; Boolean.parseBoolean gives true only for "true" in any case, so
     * a missing or null value counts as inactive.
     */
    private boolean isPositioningMalfunctionActive() {
        return Boolean.parseBoolean(Utils.GetValue("isPositioningMalfunctionActive"));
    }


    @Override
    public void OnEngineState(boolean isEngineOn) {

    }

    @Override
    public void OnRPM(ECMDoubleValue rpmValue, boolean isEngineOn) {

    }

    /**
     * Checks each odometer reading against the last-fix baseline for the distance breach, and
     * every reading with at least 1 unit moved and more than 90 s since the fix runs a full
     * recalculation.
     */
    @Override
    public void OnOdometer(ECMDoubleValue odoValue) {
        currentOdo = odoValue.getValue();
        ApolloLogger.getInstance().d(TAG, "Inside OnOdometer with odo: " + currentOdo);
        // The first reading becomes the baseline, so distance starts at zero rather than being
        // measured from -1.
        if (lastOdoOnOnGPS == -1) {
            //initialising value
            lastOdoOnOnGPS = currentOdo;
            ApolloLogger.getInstance().d(TAG, "lastOdoOnOnGPS is set to: " + currentOdo + " lastOdoOnOnGPS " + lastOdoOnOnGPS + " diff: " + (currentOdo - lastOdoOnOnGPS)
                    + " timeTakenToCover8Km: " + timeTakenToCover8Km);
        }


        Driver driver = MySingleton.getInstance().getActiveDriver();
        // Unregisters when there is no active driver, until BluetoothService's next start registers it
        // again, but this reading is still processed below.
        if (driver == null) {
            ECMDataManager.getInstance().removeDataListener(this);
        }

        try {
            // The threshold is compared in odometer units as NOGPS_MALFUNC_DISTANCE divided by
            // Utils.MILES_TO_KM, and only while no breach is recorded in this run.
            ApolloLogger.getInstance().d(TAG, "currentOdo: " + currentOdo + " lastOdoOnOnGPS: " + lastOdoOnOnGPS + " gpsNotDetectedFor8KmUTC: " + gpsNotDetectedFor8KmUTC);
            //for no location -8.01 km
            if (currentOdo - lastOdoOnOnGPS > NOGPS_MALFUNC_DISTANCE / Utils.MILES_TO_KM && gpsNotDetectedFor8KmUTC == 0) {
                //threshold breach. Malfunction should be triggered 1 hour from now
                if (!isPositioningMalfunctionActive()) {
                    ApolloLogger.getInstance().d(TAG, "Distance threshold breach. Malfunction should be triggered 1 hour from now");
                    // Storing the breach time makes the check above fail until a fix resets it. If
                    // the malfunction is already active, nothing is recorded and the check repeats
                    // on every reading.
                    gpsNotDetectedFor8KmUTC = System.currentTimeMillis();
                    noGPSForMinimum8KmOr5Mi = true;
                    ApolloLogger.getInstance().d(TAG, "No location detected. Adding NO_LOCATION Start event 1");
                    MySQLClass.getInstance(context).addEventToAccumData("NO_LOCATION", true, System.currentTimeMillis());
                    stopRecordOfNOLocation = true;
                }
            }

            // Updated only before a breach, so the value stays frozen at the breach moment.
            if (gpsNotDetectedFor8KmUTC == 0) {
                // Example: 5,400,000 ms since the fix divided by 3,600,000 gives 1.5 hours.
                timeTakenToCover8Km = (System.currentTimeMillis() - lastGPSDetectedUTC) / (60 * 60 * 1000.0);
            }

            /** Add event to accumulated table only for more than 1 mile and more than 90 seconds */
            if (currentOdo - lastOdoOnOnGPS >= 1 && System.currentTimeMillis() - lastGPSDetectedUTC > 1000 * 90) {
                calculateAccumulatedNoGPSTime();
                // Once the malfunction is active, an armed flag adds one START dated at the last
                // fix. The flag is cleared first, so only one row is added until a breach or STOP
                // arms it again. The row is written after the calculation, so it counts from the
                // next one.
                if (isPositioningMalfunctionActive() && stopRecordOfNOLocation) {
                    stopRecordOfNOLocation = false;
                    ApolloLogger.getInstance().d(TAG, "No location detected. Adding NO_LOCATION Start event 2");
                    MySQLClass.getInstance(context).addEventToAccumData("NO_LOCATION", true, lastGPSDetectedUTC);
                }
            }
            ApolloLogger.getInstance().d(TAG, "Distance currentOdo " + currentOdo + " lastOdoOnOnGPS " + lastOdoOnOnGPS + " diff: " + (currentOdo - lastOdoOnOnGPS)
                    + " timeTakenToCover8Km: " + timeTakenToCover8Km + " lastGPSDetectedUTC: " + lastGPSDetectedUTC);
        } catch (Exception ex) {
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
        // Placed outside the try, so it runs even when the checks throw; it only logs every stored
        // row.
        MySQLClass msc = MySQLClass.getInstance(context);
        List<ComplianceAccumulatedData> noLocationData = msc.getEventToAccumData("NO_LOCATION");
        if (noLocationData != null && noLocationData.size() > 0) {
            for (ComplianceAccumulatedData data : noLocationData) {
                ApolloLogger.getInstance().d(TAG, "Debug noLocationData: " + new Gson().toJson(data));
            }
        }
    }

    @Override
    public void OnSpeed(ECMDoubleValue speedValue) {

    }

    @Override
    public void OnTotalEngineHours(ECMDoubleValue totalEngineHours) {

    }

    @Override
    public void OnVIN(ECMStringValue vin) {

    }

    @Override
    public void onLocationResult(Location location) {
        //This is the place we will reset the timeTakenToCover8Km and update the lastOdoOnOnGPS.
        MySQLClass msc = MySQLClass.getInstance(context);
        List<ComplianceAccumulatedData> noLocationData = msc.getEventToAccumData("NO_LOCATION");
        // Accepted only when both latitude and longitude are non-zero. Any other fix is ignored
        // and leaves all state unchanged.
        if (location.getLatitude() != 0 && location.getLongitude() != 0) {
            ApolloLogger.getInstance().d(TAG, "GPS detected 2 latitude: " + location.getLatitude() + " longitude: " + location.getLongitude());
            // Resets the distance baseline; if no odometer reading has arrived yet this stays -1,
            // and the first reading initialises it.
            lastOdoOnOnGPS = currentOdo;
            timeTakenToCover8Km = 0;
            // A STOP is written only when the latest row is a START, so repeated fixes add no
            // duplicate STOPs.
            if (noLocationData != null && noLocationData.size() > 0 && noLocationData.get(noLocationData.size() - 1).startOrStop == ComplianceAccumulatedData.STARTORSTOP.START) {
                ApolloLogger.getInstance().d(TAG, "Location detected. Adding NO_LOCATION Stop event");
                MySQLClass.getInstance(context).addEventToAccumData("NO_LOCATION", false, System.currentTimeMillis());
                stopRecordOfNOLocation = true;
            }
            noGPSForMinimum8KmOr5Mi = false;
            ApolloLogger.getInstance().d(TAG, "Initiating calculations for positioning malfunction");
            // Recalculating after the STOP insert lets the closed interval count without an open
            // interval running to now.
            calculateAccumulatedNoGPSTime();
            lastGPSDetectedUTC = System.currentTimeMillis();
            // Re-arms the distance check in OnOdometer for the next run without a fix.
            gpsNotDetectedFor8KmUTC = 0;//time when no location is detected for 8 km or 5 miles
        }
    }


    /**
     * This context is the one passed to every MySQLClass.getInstance call in this class.
     */
    public void setContext(Context context) {
        this.context = context;
    }
}
