/*
 * Adds the time driven across a device restart to the shared aggregate used for the power
 * malfunction. While the restart check flag is inactive, each execute saves a snapshot of the
 * current time, post-connection odometer and active driver id. Once the flag is active, it picks
 * the shutdown entry or that snapshot, confirms a restart, and, for the active driver or co-driver
 * with a risen odometer, adds the gap until the device was fully functional.
 */
package apollo.hos.malfunctions

import apollo.hos.malfunctions.interfaces.DriverService
import apollo.hos.malfunctions.interfaces.Logger
import apollo.hos.malfunctions.interfaces.Malfunction
import apollo.hos.malfunctions.interfaces.StorageService
import apollo.hos.malfunctions.interfaces.TimeProvider
import apollo.hos.malfunctions.interfaces.VehicleService
import com.google.gson.Gson
import org.json.JSONObject
import utils.MySingleton
import utils.TAG
import utils.Utils
import utils.gson
import utils.logDisconnectionDurationInLast24Hrs
import utils.toJson

class PowerMalfunctionThroughRestart : PowerMalfunctionDetectorBase {
    private val timeProvider: TimeProvider
    private val storage: StorageService
    private val vehicleService: VehicleService
    private val driverService: DriverService
    private val malfunction: Malfunction
    private val logger: Logger
    private var lastLoggedMinutes: Long? = null

    constructor(
        timeProvider: TimeProvider,
        storage: StorageService,
        vehicleService: VehicleService,
        driverService: DriverService,
        malfunction: Malfunction,
        logger: Logger,
    ) : super() {
        this.timeProvider = timeProvider
        this.storage = storage
        this.vehicleService = vehicleService
        this.driverService = driverService
        this.malfunction = malfunction
        this.logger = logger
    }

    /**
     * An entry whose timestamp is a JSON string is erased and ignored, so only numeric timestamps
     * reach Gson. A missing timestamp field or malformed text throws into the catch, which logs
     * the error, erases the entry and returns null.
     */
    private fun getLastLogEntry(): LogEntry? {
        val lastLog = Utils.GetValue("logEntry") ?: return null
        return try {
            val jsonObject = JSONObject(lastLog)
            if (jsonObject.get("timestamp") is String) {
                storage.saveValue("logEntry", null)
                null
            } else {
                gson.fromJson(lastLog, LogEntry::class.java)
            }
        } catch (e: Exception) {
            logger.error(TAG, e)
            storage.saveValue("logEntry", null)
            null
        }
    }

    /**
     * Returned as stored, while getLastPowerOnTime divides by 1000; both give null for a missing
     * or non-numeric value.
     */
    private fun getLastPowerOffTime(): Long? {
        return Utils.GetValue("lastShutdownTime")?.toLongOrNull()
    }

    private fun getLastPowerOnTime(): Long? {
        val powerOnTime = Utils.GetValue("lastPowerOnTime")
        return powerOnTime?.toLongOrNull()?.div(1000)
    }

    /**
     * Gson returns null when the key is absent, which the callers treat as having no shutdown log.
     */
    private fun getLastShutDownLogEntry(): LogEntry? {
        val lastShutdownLog = Utils.GetValue("lastShutDownLogEntry")
        return Gson().fromJson(lastShutdownLog, LogEntry::class.java)
    }

    /**
     * The device counts as fully functional only after both power-on and ECM connection, so the
     * later time wins. E.g. power-on 5000 and connection 5120 give 5120; the result is null if
     * either is missing.
     */
    private fun getPowerOnAndFullyFunctionalTime(): Long? {
        val powerOn = getLastPowerOnTime() ?: return null
        val connectionTime = vehicleService.lastEcmConnectedTimeInSeconds ?: return null
        return listOf(powerOn, connectionTime).maxOrNull()
    }

    /**
     * Triggers at the current time when the aggregate exceeds 1800 s and either no malfunction is
     * recorded (null or non-positive) or the last one is more than 86400 s old.
     */
    private fun checkForMalfunctions() {
        val disconnectionDuration = storage.getAggregatedEcmDisconnectionTimeForPowerMalfunction(timeProvider)
        if (disconnectionDuration > 1800) {
            val lastMalfunction = malfunction.getLastPowerMalfunctionTime()
            val currentTime = timeProvider.getCurrentTime()

            if (lastMalfunction == null || lastMalfunction <= 0 || currentTime - lastMalfunction > 86400L) {
                malfunction.triggerPowerMalfunction(currentTime)
            }
        }
    }

    /**
     * True only when the stored shutdown time is at or after the shutdown log's timestamp and
     * before now; a missing log or shutdown time means no restart.
     */
    private fun hasDeviceRestartedSinceLastLog(): Boolean {
        // Get the log entry saved at shutdown
        val latestLog = getLastShutDownLogEntry() ?: return false
        // Get last known shutdown time
        val lastShutdownTime = getLastPowerOffTime() ?: return false
        // Compare: If shutdown happened AFTER the last log, we restarted
        return lastShutdownTime >= latestLog.timestamp && lastShutdownTime < timeProvider.getCurrentTime()
    }

    /**
     * Skipped when the post-connection odometer or the active driver id is unavailable, which
     * leaves the previous snapshot in place.
     */
    private fun saveCurrentState() {
        val odometerValueJustAfterConnection = vehicleService.odometerValueJustAfterConnection ?: return
        val activeDriverID = driverService.activeDriver?.hosDriverId ?: return

        val logEntry = LogEntry(
            timestamp = timeProvider.getCurrentTime(),
            odometer = odometerValueJustAfterConnection,
            driverID = activeDriverID
        )

        storage.saveValue("logEntry", logEntry.toJson())
    }

    override fun execute() {
        val lastPowerMalfunctionTime = malfunction.getLastPowerMalfunctionTime()
        val disconnectionTime = storage.getAggregatedEcmDisconnectionTimeForPowerMalfunction(timeProvider)

        val currentMinutes = disconnectionTime / 60
        if (lastLoggedMinutes == null || currentMinutes != lastLoggedMinutes) {
            logDisconnectionDurationInLast24Hrs(disconnectionTime, "PowerMalfunction through restart")
            lastLoggedMinutes = currentMinutes
        }

        if (lastPowerMalfunctionTime != null && storage.getAggregatedEcmDisconnectionTimeForPowerMalfunction(timeProvider) < 1800) {
            malfunction.clearPowerMalfunction(timeProvider.getCurrentTime())
            storage.setPowerMalfunctionCheckInactiveThroughDeviceRestart()
            storage.resetLastPowerMalfunctionTime()
            return
        }

        // While inactive, the snapshot is refreshed on every call, so the latest pre-restart state
        // is ready when the flag turns active.
        if (!storage.isPowerMalfunctionCheckActiveThroughDeviceRestart) {
            saveCurrentState()
            return
        }

        val powerOnAndFullyFunctionalTime = getPowerOnAndFullyFunctionalTime() ?: return
        val lastLog = getLastLogEntry()
        val lastShutdownLog = getLastShutDownLogEntry()
        // The shutdown entry is preferred, but getLastLogEntry still runs first, so an unusable
        // "logEntry" value is erased either way.
        val logToUse = lastShutdownLog ?: lastLog ?: return
        val hasSinceEarliestLogLogTime =  hasDeviceRestartedSinceLastLog()
        if (!hasSinceEarliestLogLogTime) return
        logger.info("Device restart detected between last log and current time!")
        val activeDriver = MySingleton.getInstance().activeDriver
        if ((activeDriver != null && logToUse.driverID == activeDriver.hosDriverId) ||
            MySingleton.getInstance().coDriver.let { it != null && logToUse.driverID == it.hosDriverId }) {
            val lastECMConnectedTime = vehicleService.lastEcmConnectedTimeInSeconds
            if(lastECMConnectedTime == null) {
                logger.info("Can't get last ECM connected time")
                return
            }
            logger.info("lastECMConnectedTime: $lastECMConnectedTime and lastLogToUse.timestamp ${logToUse.timestamp}")
            // If the ECM has not reconnected since the logged time, the ECM-disconnection flag is
            // cleared (not the restart flag), and the call returns before checkForMalfunctions.
            if (lastECMConnectedTime < logToUse.timestamp) {
                logger.info("ECM Disconnected before restart, but not yet connected")
                storage.setPowerMalfunctionCheckInactiveThroughECMDisconnection()
                return
            }
            // E.g. a log at 10000 and full function at 10900 give 900 s.
            val timeSpent = powerOnAndFullyFunctionalTime - logToUse.timestamp
            val odometerValueJustAfterConnection = vehicleService.odometerValueJustAfterConnection ?: return
            if (odometerValueJustAfterConnection <= 0) return
            // toInt truncates, so a reading from 1000.0 to 1000.8 gives 0 and adds nothing. The
            // restart flag is still cleared below, so this restart is handled once.
            val totalOdometer = (odometerValueJustAfterConnection - logToUse.odometer).toInt()
            if (totalOdometer > 0) {
                storage.addAggregatedDrivingTimeForPowerMalfunction(timeSpent)
            }
            storage.setPowerMalfunctionCheckInactiveThroughDeviceRestart()
        }
        // Always check for malfunctions, regardless of driver match
        checkForMalfunctions()
    }
}
