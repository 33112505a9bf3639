/*
 * String key-value storage plus power-malfunction bookkeeping: driving time logged during ECM
 * disconnections, the active flags for the ECM-disconnection and device-restart checks, and
 * resetting the last malfunction time.
 */
package apollo.hos.malfunctions.interfaces

interface StorageService {
    fun saveValue(key: String, value: String?)
    fun getValue(key: String): String?
    /** Seconds of driving during ECM disconnections within the last 24 hours. */
    fun getAggregatedEcmDisconnectionTimeForPowerMalfunction(timeProvider: TimeProvider): Long
    fun addAggregatedDrivingTimeForPowerMalfunction(duration: Long)
    val isPowerMalfunctionCheckActiveThroughECMDisconnection: Boolean
    val isPowerMalfunctionCheckActiveThroughDeviceRestart: Boolean
    fun setPowerMalfunctionCheckInactiveThroughECMDisconnection()
    fun setPowerMalfunctionCheckInactiveThroughDeviceRestart()
    fun resetLastPowerMalfunctionTime()
}
