/*
 * Decides from stored movement snapshots, GPS fixes and ECM connection state whether the duty
 * status should switch automatically to driving ("D") or on duty ("ON"). Each decision returns an
 * EventInformation describing the change, or null when no change applies. shouldGoToDriving relies
 * on ECM timing only. shouldGoToOnDuty first tries the ECM stop timing and then, when a Bluetooth
 * device reports low speed, falls back to how long and how far the GPS fix has stayed near the
 * last idle location. The MovementProcess is owned by the caller and is read here; the reset
 * methods zero it in place and updateMovementSnapshot stamps it. One shared static threshold,
 * TIME_CONSIDERED_IN_MOTION, is rewritten on every driving check.
 */
package bussinessLogic;

import android.location.Location;

import bussinessLogic.adverseConditions.AdverseConditionFactory;

import com.google.gson.Gson;

import ecm.connection.BluetoothConnectionManager;
import ecm.data.ECMDataManager;

import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.MovementProcess;
import modelClasses.MovementSnapshot;
import modelClasses.event.Event;
import modelClasses.event.EventInformation;

import services.ApolloLogger;
import services.BluetoothService;
import services.GPSService;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

public class MovementSnapshotBL {
    /**
     * Seconds. Millisecond gaps are divided by 1000 with integer division before being compared
     * with this value, so 299,999 ms counts as 299 s and does not qualify.
     */
    public static final int TIME_CONSIDERED_STOPPED = 300; //seconds
    private static final int DISTANCE_CONSIDERED_STOPPED = 100; //meters.
    private static final int DEFAULT_TIME_CONSIDERED_IN_MOTION = 120; //seconds
    /**
     * Not final, because shouldGoToDriving sets it back to 120 on each call and then drops it to 0
     * in ECM mode. isTimeBetweenLastInMotionAndFirstInMotionConsideredInMotion reads whatever
     * value that last call left here.
     */
    private static int TIME_CONSIDERED_IN_MOTION = DEFAULT_TIME_CONSIDERED_IN_MOTION;
    /**
     * Meters, compared directly with Location.distanceTo, which also returns meters.
     */
    private static final int DISTANCE_CONSIDERED_IN_MOTION = 1600; // meters.

    private static final String MOV_PROCESS = "MOV_PROCESS";
    private static final String TAG = "MovementSnapshotBL";


    /**
     * Copies the current GPS fix, the process's idle and movement locations, and the four snapshot
     * timestamps into a new EventInformation. Any location or snapshot that is null is left unset,
     * and a null movementProcess yields only location, ECM and status data. transferMotive must be
     * non-null because its ordinal is read.
     */
    private static EventInformation buildAutomaticEventInformation(MovementProcess movementProcess, Core.TransferMotive transferMotive, String status){
        ApolloLogger.getInstance().d(TAG, "In buildAutomaticEventInformation movementProcess: " + (movementProcess == null ? "null" : new Gson().toJson(movementProcess)) + " motive: " + new Gson().toJson(transferMotive) + " status: " + status);
        EventInformation eventInformation = new EventInformation();
        eventInformation.setLocationEnabled(GPSService.isProviderEnabled());
        eventInformation.setEcmConnected(ECMDataManager.getInstance().isSpeedECMConnected());

        ApolloLogger.getInstance().d(TAG, "In buildAutomaticEventInformation movementProcess: 2");
        Location currentLocation = GPSService.getLastGPSLocation();
        if (currentLocation != null) {
            eventInformation.setPivotLocationLatitude(currentLocation.getLatitude());
            eventInformation.setPivotLocationLongitude(currentLocation.getLongitude());
            eventInformation.setPivotLocationTimestamp(currentLocation.getTime());
        }

        if (movementProcess != null) {
            Location lastIdleKnownLocation = movementProcess.getLastIdleKnownLocation();
            if (lastIdleKnownLocation != null) {
                eventInformation.setLastIdleLocationLatitude(lastIdleKnownLocation.getLatitude());
                eventInformation.setLastIdleLocationLongitude(lastIdleKnownLocation.getLongitude());
                eventInformation.setLastIdleLocationTimestamp(lastIdleKnownLocation.getTime());
            }

            Location lastMovementKnownLocation = movementProcess.getLastMovementKnownLocation();
            if (lastMovementKnownLocation != null) {
                eventInformation.setLastMovementLocationLatitude(lastMovementKnownLocation.getLatitude());
                eventInformation.setLastMovementLocationLongitude(lastMovementKnownLocation.getLongitude());
                eventInformation.setLastMovementLocationTimestamp(lastMovementKnownLocation.getTime());
            }

            MovementSnapshot firstStoppedMovement = movementProcess.getFirstStopped();
            if (firstStoppedMovement != null) {
                eventInformation.setFirstStopped(firstStoppedMovement.getTimestamp());
            }

            MovementSnapshot lastStoppedMovement = movementProcess.getLastStopped();
            if (lastStoppedMovement != null) {
                eventInformation.setLastStopped(lastStoppedMovement.getTimestamp());
            }

            MovementSnapshot firstInMotionMovement = movementProcess.getFirstInMotion();
            if (firstInMotionMovement != null) {
                eventInformation.setFirstInMotion(firstInMotionMovement.getTimestamp());
            }

            MovementSnapshot lastInMotionMovement = movementProcess.getLastInMotion();
            if (lastInMotionMovement != null) {
                eventInformation.setLastInMotion(lastInMotionMovement.getTimestamp());
            }
        }

        eventInformation.setStatus(status);
        // The motive is stored as the enum ordinal, so reordering Core.TransferMotive would change
        // the stored meaning of existing events.
        eventInformation.setMotive(transferMotive.ordinal());
        ApolloLogger.getInstance().d(TAG, "In buildAutomaticEventInformation movementProcess: Returning eventInformation: " + new Gson().toJson(eventInformation));
        return eventInformation;
    }


    /**
     * True only when there is an idle location, a current fix exists, that fix is newer than the
     * idle location, and the two are at least 1600 m apart. For example, 1650 m gives true and
     * 1500 m gives false. Time elapsed plays no part here.
     */
    public static boolean isDistanceBetweenLastKnownLocationAndCurrentLocationConsideredInMotion(Location lastIdleKnownLocation) {
        ApolloLogger.getInstance().i(MOV_PROCESS, "isDistanceBetweenLastKnownLocationAndCurrentLocationConsideredInMotion");
        boolean res = false;
        if (lastIdleKnownLocation != null) {
            Location currentLocation = GPSService.getLastGPSLocation();
            if (currentLocation != null) {
                // A fix that is not newer than the idle location says nothing about movement since
                // the vehicle went idle, so it yields false.
                if (currentLocation.getTime() > lastIdleKnownLocation.getTime()) {
                    ApolloLogger.getInstance().i(MOV_PROCESS, "Current location distance to last known location: " + currentLocation.distanceTo(lastIdleKnownLocation));
                    return currentLocation.distanceTo(lastIdleKnownLocation) >= DISTANCE_CONSIDERED_IN_MOTION;
                }
            }
        }
        return res;
    }


    /**
     * Needs a current fix at least 300 s newer than the idle location, and then a distance of at
     * most 100 m. For example, 400 s and 80 m give true, while 200 s gives false whatever the
     * distance, because the vehicle has not been still long enough yet.
     */
    private static boolean isDistanceBetweenLastKnownLocationAndCurrentLocationConsideredStopped(Location lastIdleKnownLocation) {
        ApolloLogger.getInstance().i(MOV_PROCESS, "isDistanceBetweenLastKnownLocationAndCurrentLocationConsideredStopped");
        boolean res = false;
        if (lastIdleKnownLocation != null) {
            Location currentLocation = GPSService.getLastGPSLocation();
            if (currentLocation != null) {
                if (currentLocation.getTime() > lastIdleKnownLocation.getTime()) {
                    if ((currentLocation.getTime() - lastIdleKnownLocation.getTime()) / 1000 >= TIME_CONSIDERED_STOPPED) {
                        ApolloLogger.getInstance().i(MOV_PROCESS, "Current location distance to last known location: " + currentLocation.distanceTo(lastIdleKnownLocation));
                        return (currentLocation.distanceTo(lastIdleKnownLocation) <= DISTANCE_CONSIDERED_STOPPED);
                    }
                }
            }
        }
        return res;
    }

    /**
     * With both snapshots present, this is a strict timestamp comparison, so equal timestamps give
     * false. With no stopped snapshot, any positive in-motion timestamp wins. A snapshot zeroed by
     * resetMovementSnapshot therefore counts as never recorded.
     */
    private static boolean isLastInMotionLaterThanLastStopped(MovementSnapshot lastStopped, MovementSnapshot lastInMotion) {
        ApolloLogger.getInstance().i(MOV_PROCESS, "isLastInMotionLaterThanLastStopped");
        boolean res = false;
        if (lastInMotion != null) {
            if (lastStopped != null) {
                ApolloLogger.getInstance().i(MOV_PROCESS, "Last in motion later than last stopped: " + (lastInMotion.getTimestamp() > lastStopped.getTimestamp()));
                return lastInMotion.getTimestamp() > lastStopped.getTimestamp();
            } else {
                // Timestamp 0 is the value resetMovementSnapshot writes, so it means no in-motion
                // reading has been recorded.
                res = lastInMotion.getTimestamp() > 0;
            }
        }
        return res;
    }

    /**
     * This mirrors isLastInMotionLaterThanLastStopped with the roles swapped. Ties and zeroed
     * snapshots give false.
     */
    private static boolean isLastStoppedLaterThanLastInMotion(MovementSnapshot lastStopped, MovementSnapshot lastInMotion) {
        ApolloLogger.getInstance().i(MOV_PROCESS, "isLastStoppedLaterThanLastInMotion");
        boolean res = false;
        if (lastStopped != null) {
            if (lastInMotion != null) {
                ApolloLogger.getInstance().i(MOV_PROCESS, "lastStopped timestamp: " + lastStopped.getTimestamp() + " lastInMotion timestamp: " + lastInMotion.getTimestamp());
                return lastStopped.getTimestamp() > lastInMotion.getTimestamp();
            } else {
                res = lastStopped.getTimestamp() > 0;
            }
        }
        return res;
    }

    /**
     * Compares the span from the first to the last in-motion reading against the current shared
     * threshold. With the default of 120 s, a span of 150,000 ms becomes 150 s and passes. With
     * the ECM-mode threshold of 0, any span where the last reading is not earlier than the first
     * passes.
     */
    private static boolean isTimeBetweenLastInMotionAndFirstInMotionConsideredInMotion(MovementSnapshot firstInMotion, MovementSnapshot lastInMotion) {
        ApolloLogger.getInstance().i(MOV_PROCESS, "isTimeBetweenLastInMotionAndFirstInMotionConsideredInMotion");
        boolean res = false;
        if ((lastInMotion != null) && (firstInMotion != null)) {
            ApolloLogger.getInstance().i(MOV_PROCESS, "Time moving: " + ((lastInMotion.getTimestamp() - firstInMotion.getTimestamp()) / 1000));
            res = ((lastInMotion.getTimestamp() - firstInMotion.getTimestamp()) / 1000) >= TIME_CONSIDERED_IN_MOTION;
        }
        return res;
    }


    /**
     * Measured against the device wall clock rather than against a GPS fix time. A snapshot
     * stamped 310,000 ms ago gives 310 s, which meets 300. A zeroed snapshot (timestamp 0) gives a
     * huge elapsed time and returns true.
     */
    public static boolean isTimeBetweenLastStoppedAndNowConsideredStopped(MovementSnapshot lastStopped) {
        ApolloLogger.getInstance().i(MOV_PROCESS, "isTimeBetweenLastStoppedAndNowConsideredStopped");
        boolean res = false;
        if (lastStopped != null) {
            ApolloLogger.getInstance().i(MOV_PROCESS, "Stopped time: " + ((System.currentTimeMillis() - lastStopped.getTimestamp()) / 1000) + " seconds");
            res = (((System.currentTimeMillis() - lastStopped.getTimestamp()) / 1000) >= TIME_CONSIDERED_STOPPED);
        }
        return res;
    }

    /**
     * Clears only the four timing snapshots and the ECM flag. The idle and movement locations,
     * odometers and engine hours survive, so the GPS-based on-duty check can still use the last
     * idle location.
     */
    public static void resetECMProcess(MovementProcess movementProcess) {
        ApolloLogger.getInstance().i(MOV_PROCESS, "resetECMProcess");
        resetMovementSnapshot(movementProcess.getFirstInMotion());
        resetMovementSnapshot(movementProcess.getLastInMotion());
        resetMovementSnapshot(movementProcess.getFirstStopped());

        resetMovementSnapshot(movementProcess.getLastStopped());

        movementProcess.setECMValid(false);
    }

    /**
     * Zeroes the snapshot in place instead of replacing it, so any other holder of the same object
     * sees the cleared values. Timestamp 0 is what the ordering checks treat as absent.
     */
    private static void resetMovementSnapshot(MovementSnapshot movementSnapshot) {
        if (movementSnapshot != null) {
            movementSnapshot.setLocation(null);
            movementSnapshot.setTimestamp(0);
            movementSnapshot.setOdometer(0);
            movementSnapshot.setEngineHours(0);
        }
    }

    /**
     * A full reset: the same snapshot clearing as resetECMProcess, plus the known locations,
     * odometers and engine hours. After this, shouldGoToOnDutyByGPS cannot fire until a new idle
     * location is stored.
     */
    public static void resetProcess(MovementProcess movementProcess) {
        ApolloLogger.getInstance().i(MOV_PROCESS, "resetProcess");
        resetMovementSnapshot(movementProcess.getFirstInMotion());
        resetMovementSnapshot(movementProcess.getLastInMotion());

        resetMovementSnapshot(movementProcess.getFirstStopped());
        resetMovementSnapshot(movementProcess.getLastStopped());

        movementProcess.setLastIdleKnownLocation(null);
        movementProcess.setLastMovementKnownLocation(null);
        movementProcess.setECMValid(false);

        movementProcess.setLastIdleOdometer(0);
        movementProcess.setLastMovementOdometer(0);
        movementProcess.setLastIdleEngineHours(0);
        movementProcess.setLastMovementEngineHours(0);
    }

    /**
     * Returns a driving event only from ECM evidence. With an active driver, ECM mode must be on
     * (the client flag equals 1, or the Canada rule set applies). Without an active driver, the
     * ECM speed source only needs to be connected. All other cases return null, including an
     * active driver without ECM mode.
     */
    public static EventInformation shouldGoToDriving(MovementProcess movementProcess) {
        ApolloLogger.getInstance().i(MOV_PROCESS, "shouldGoToDriving movementProcess: " + (movementProcess == null ? "null" : new Gson().toJson(movementProcess)));
        EventInformation eventInformation;
        if (movementProcess != null) {
            // Restores the default before any branch runs, so a zero threshold left by an earlier
            // ECM-mode call cannot carry over into this call.
            TIME_CONSIDERED_IN_MOTION = DEFAULT_TIME_CONSIDERED_IN_MOTION;
            Driver driver = MySingleton.getInstance().getActiveDriver();
            HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
            // A missing HOS client counts as ECM automatic being off.
            int ecmAutomatic = hosAppClient == null ? 0 : hosAppClient.getEcmAutomatic();
            if (driver != null) {
                boolean useECM = (ecmAutomatic == 1) || Utils.isRuleSetCanada();
                if (useECM) {
                    // This changes the shared static threshold. It is set back to the default at
                    // the start of each evaluation, so only this check accepts a zero-length span.
                    TIME_CONSIDERED_IN_MOTION = 0;
                }
                // The && chain short-circuits, so the snapshot checks, and their logging, run only
                // when the ECM speed source is connected.
                if (useECM && ECMDataManager.getInstance().isSpeedECMConnected() && isLastInMotionLaterThanLastStopped(movementProcess.getLastStopped(), movementProcess.getLastInMotion()) && isTimeBetweenLastInMotionAndFirstInMotionConsideredInMotion(movementProcess.getFirstInMotion(), movementProcess.getLastInMotion())) {
                    eventInformation = buildAutomaticEventInformation(movementProcess, Core.TransferMotive.ADD_EVENT_BY_ECM, "D");
                    ApolloLogger.getInstance().d(TAG, "EvemtInfo 1:" + new Gson().toJson(eventInformation));
                    return eventInformation;
                }
            } else {
                // The unidentified path does not require ECM mode, and it keeps the 120 s
                // threshold set above because the ECM-mode drop to 0 happens only on the driver
                // branch.
                ApolloLogger.getInstance().i(MOV_PROCESS, "Unidentified process to driving");
                if (ECMDataManager.getInstance().isSpeedECMConnected() && isLastInMotionLaterThanLastStopped(movementProcess.getLastStopped(), movementProcess.getLastInMotion()) && isTimeBetweenLastInMotionAndFirstInMotionConsideredInMotion(movementProcess.getFirstInMotion(), movementProcess.getLastInMotion())) {
                    eventInformation = buildAutomaticEventInformation(movementProcess, Core.TransferMotive.ADD_EVENT_BY_ECM, "D");
                    ApolloLogger.getInstance().d(TAG, "EvemtInfo 2:" + new Gson().toJson(eventInformation));
                    return eventInformation;
                }
            }
        }
        return null;
    }

    /**
     * Returns null without any check when the active driver or co-driver is under an Alaska rule
     * set, has that rule set's adverse-condition code active, and their latest duty status is "D".
     * Otherwise it tries the ECM stop timing and then the GPS fallback.
     */
    public static EventInformation shouldGoToOnDuty(MovementProcess movementProcess) {
        ApolloLogger.getInstance().i(MOV_PROCESS, "shouldGoToOnDuty movementProcess: " + (movementProcess == null ? "null" : new Gson().toJson(movementProcess)));
        if (movementProcess != null) {
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            Driver coDriver = MySingleton.getInstance().getCoDriver();

            if (activeDriver != null && Utils.isAlaska(activeDriver.getRuleSet())) {
                // Compares the driver's adverse-condition value with the code for the driver's own
                // rule set, so this suppression applies only while that rule set's adverse
                // condition is in effect.
                if (activeDriver.getAdverseConditions() == AdverseConditionFactory.getRuleSetCode(activeDriver.getRuleSet())) {
                    Event lastDutyEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(activeDriver.getHosDriverId());
                    if (lastDutyEvent != null) {
                        String status = EventBL.GetNewDutyStatus(lastDutyEvent);
                        if ("D".equals(status)) {
                            return null;
                        }
                    }
                }
            }

            if (coDriver != null && Utils.isAlaska(coDriver.getRuleSet())) {
                if (coDriver.getAdverseConditions() == AdverseConditionFactory.getRuleSetCode(coDriver.getRuleSet())) {
                    Event lastDutyEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(coDriver.getHosDriverId());
                    if (lastDutyEvent != null) {
                        String status = EventBL.GetNewDutyStatus(lastDutyEvent);
                        if ("D".equals(status)) {
                            return null;
                        }
                    }
                }
            }
        }
        EventInformation eventInformation = null;
        if (movementProcess == null) {
            //Do nothing
        } else {
            // ECM timing takes precedence. The GPS path is reached only when ECM timing gives no
            // result.
            eventInformation = shouldGoToOnDutyByECM(movementProcess);
            if (eventInformation != null) {
                return eventInformation;
            }

            // GPS is consulted only when a Bluetooth device is connected and its last reported
            // speed is at or below Core.VELOCITY_IN_MOTION. Without a speed reading, no on-duty
            // change is returned.
            if (BluetoothConnectionManager.getInstance().isDeviceConnected() && BluetoothService.getLastSpeed() != null && BluetoothService.getLastSpeed().getValue() <= Core.VELOCITY_IN_MOTION) {
                ApolloLogger.getInstance().d(TAG, "ECM connected and speed <= Core.VELOCITY_IN_MOTION --> Checking with GPS for onDuty change");
                return shouldGoToOnDutyByGPS(movementProcess);
            }
        }
        return null;
    }

    /**
     * Needs the last stopped snapshot to be strictly later than the last in-motion snapshot, and
     * at least 300 s of stop time. Any exception, such as one from a null movementProcess, is
     * reported and turns into null.
     */
    public static EventInformation shouldGoToOnDutyByECM(MovementProcess movementProcess) {
        ApolloLogger.getInstance().d(TAG, "In shouldGoToOnDutyByECM");
        try {
            if (isLastStoppedLaterThanLastInMotion(movementProcess.getLastStopped(), movementProcess.getLastInMotion())) {
                // The stop time is measured from the first stopped snapshot, that is, from the
                // start of the current stop.
                if (isTimeBetweenLastStoppedAndNowConsideredStopped(movementProcess.getFirstStopped())) {
                    EventInformation eventInformation = buildAutomaticEventInformation(movementProcess, Core.TransferMotive.ADD_EVENT_BY_ECM, "ON");
                    ApolloLogger.getInstance().d(TAG, "In shouldGoToOnDutyByECM eventInfo: " + (eventInformation == null ? "null" : new Gson().toJson(eventInformation)));
                    return eventInformation;
                } else {
                    ApolloLogger.getInstance().d(TAG, "isTimeBetweenLastStoppedAndNowConsideredStopped(movementProcess.getFirstStopped()) is false");
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MovementSnapshotBL.shouldGoToOnDutyByECM: ", e.getMessage());
        }
        return null;
    }


    /**
     * Requires the GPS provider to be enabled, a current fix, and a recorded idle location. It
     * then applies the 300 s and 100 m stopped test. Exceptions are reported and logged, and the
     * result becomes null.
     */
    public static EventInformation shouldGoToOnDutyByGPS(MovementProcess movementProcess) {
        try {
            if (GPSService.isProviderEnabled()) {
                Location lastGPSLocation = GPSService.getLastGPSLocation();
                if (lastGPSLocation != null) {
                    Location lastIdleKnownLocation = movementProcess.getLastIdleKnownLocation();
                    // An idle location whose time is 0 is treated the same as no idle location.
                    if (lastIdleKnownLocation != null && lastIdleKnownLocation.getTime() != 0) {
                        ApolloLogger.getInstance().i(MOV_PROCESS, "GPS Enabled");
                        if (isDistanceBetweenLastKnownLocationAndCurrentLocationConsideredStopped(movementProcess.getLastIdleKnownLocation())) {
                            return buildAutomaticEventInformation(movementProcess, Core.TransferMotive.ADD_EVENT_BY_LOCATION, "ON");
                        }
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MovementSnapshotBL.shouldGoToOnDutyByGPS: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return null;
    }


    /**
     * Stamps the snapshot with the caller's timestamp and the latest GPS fix. The stored location
     * may be null when no fix exists, while the timestamp is still set.
     */
    public static void updateMovementSnapshot(MovementSnapshot movementSnapshot, long currentTimeStamp) {
        if (movementSnapshot != null) {
            movementSnapshot.setLocation(GPSService.getLastGPSLocation());
            movementSnapshot.setTimestamp(currentTimeStamp);
        }
    }

}
