/*
 * Turns completed ECM disconnections during driving into aggregated time and raises or clears the
 * power malfunction from that aggregate. execute first logs the aggregate, then takes the clearing
 * path, and only after that measures the last disconnection and tests the trigger. The storage
 * check flag gates the measuring step, and it is cleared once a disconnection has been handled or
 * found still open.
 */
package apollo.hos.malfunctions

import apollo.hos.malfunctions.interfaces.DriverService
import apollo.hos.malfunctions.interfaces.Logger
import apollo.hos.malfunctions.interfaces.Malfunction
import apollo.hos.malfunctions.interfaces.StorageService
import apollo.hos.malfunctions.interfaces.TimeProvider
import apollo.hos.malfunctions.interfaces.VehicleService
import utils.logDisconnectionDurationInLast24Hrs

/*
 * Detects power malfunctions caused by ECM disconnection.
 *
 * While the driver is in driving status, a completed ECM disconnection during which the odometer moved
 * adds its duration to the aggregated driving time. When the aggregated disconnection time exceeds
 * 30 minutes, the power malfunction is triggered at the time of the last disconnection, at most once
 * every 24 hours. The malfunction is cleared once the aggregated disconnection time drops below 30 minutes.
 */
class PowerMalfunctionThroughECMDisconnection : PowerMalfunctionDetectorBase {
    private val malfunction: Malfunction
    private val driverService: DriverService
    private val vehicleService: VehicleService
    private val timeProvider: TimeProvider
    private val storage: StorageService
    private val logger: Logger
    /**
     * Whole-minute aggregate last logged, null until the first execute, so the first call always
     * logs. After that it logs only on a change, e.g. when 1799 s (29) becomes 1800 s (30).
     */
    private var lastLoggedMinutes: Long? = null

    constructor(
        malfunction: Malfunction,
        driverService: DriverService,
        vehicleService: VehicleService,
        timeProvider: TimeProvider,
        storage: StorageService,
        logger: Logger
    ) : super() {
        this.malfunction = malfunction
        this.driverService = driverService
        this.vehicleService = vehicleService
        this.timeProvider = timeProvider
        this.storage = storage
        this.logger = logger
    }

    /**
     * With no recorded malfunction the gap is Long.MAX_VALUE, so the 24-hour gate passes.
     * Otherwise, e.g. last at 1000 and now 88000, the 87000 gap exceeds 86400. The aggregate is
     * re-read so that time just added counts, and the trigger is stamped with the disconnection
     * time, not the current time.
     */
    private fun checkForMalfunctionTrigger(lastECMDisconnectedTime: Long, lastPowerMalfunctionTime: Long?) {
        val timeSinceLastMalfunction = lastPowerMalfunctionTime?.let { timeProvider.getCurrentTime() - it } ?: Long.MAX_VALUE
        val disconnectionTime = storage.getAggregatedEcmDisconnectionTimeForPowerMalfunction(timeProvider)

        if (disconnectionTime > 1800 && timeSinceLastMalfunction > 86400L) {
            malfunction.triggerPowerMalfunction(lastECMDisconnectedTime)
        }
    }

    /**
     * Returns without clearing the check flag when either odometer snapshot is missing or the
     * post-connection reading is not positive, so the same disconnection is examined again on the
     * next call. Otherwise the flag is cleared even when the odometer did not move, so each
     * disconnection is counted at most once.
     */
    private fun checkForDrivingDuringDisconnection(disconnectionDuration: Long) {
        val odometerAfter = vehicleService.odometerValueJustAfterConnection ?: return
        if (odometerAfter <= 0) return
        val odometerBefore = vehicleService.odometerValueJustBeforeDisconnection ?: return
        if (odometerAfter - odometerBefore > 0) {
            storage.addAggregatedDrivingTimeForPowerMalfunction(disconnectionDuration)
        }
        storage.setPowerMalfunctionCheckInactiveThroughECMDisconnection()
    }

    override fun execute() {
        val lastPowerMalfunctionTime = malfunction.getLastPowerMalfunctionTime()
        val disconnectionTime = storage.getAggregatedEcmDisconnectionTimeForPowerMalfunction(timeProvider)

        val currentMinutes = disconnectionTime / 60
        if (lastLoggedMinutes == null || currentMinutes != lastLoggedMinutes) {
            logDisconnectionDurationInLast24Hrs(disconnectionTime, "PowerMalfunction through ECM disconnection")
            lastLoggedMinutes = currentMinutes
        }

        // This path returns before the duty-status and flag checks, so clearing happens in any
        // duty status, and no trigger can follow in the same call.
        if (lastPowerMalfunctionTime != null && storage.getAggregatedEcmDisconnectionTimeForPowerMalfunction(timeProvider) < 1800) {
            malfunction.clearPowerMalfunction(timeProvider.getCurrentTime())
            storage.setPowerMalfunctionCheckInactiveThroughECMDisconnection()
            storage.resetLastPowerMalfunctionTime()
            return
        }

        if (driverService.currentDutyStatus != "D") return
        if (!storage.isPowerMalfunctionCheckActiveThroughECMDisconnection) {
            logger.info("Power malfunction check inactive")
            return
        }

        val lastECMDisconnectedTime = vehicleService.lastEcmDisconnectedTimeInSeconds ?: run {
            logger.info("Can't get last ECM disconnected time")
            return
        }
        val lastECMConnectedTime = vehicleService.lastEcmConnectedTimeInSeconds ?: run {
            logger.info("Can't get last ECM connected time")
            return
        }

        // A connection time earlier than the disconnection time means the ECM is still
        // disconnected. The flag is cleared here too, and nothing in this class sets it again.
        if (lastECMConnectedTime < lastECMDisconnectedTime) {
            logger.info("ECM Disconnected, but not yet connected")
            storage.setPowerMalfunctionCheckInactiveThroughECMDisconnection()
            return
        }

        // E.g. disconnected at 1000 and reconnected at 1600 gives 600 s. A zero duration skips the
        // odometer step and leaves the flag active, but the trigger check still runs.
        val disconnectionDuration = lastECMConnectedTime - lastECMDisconnectedTime
        if (disconnectionDuration > 0) {
            checkForDrivingDuringDisconnection(disconnectionDuration)
        }

        checkForMalfunctionTrigger(lastECMDisconnectedTime, lastPowerMalfunctionTime)
    }
}
