/*
 * Stores power-malfunction state as strings in the app preferences and treats an empty value as
 * absent. Driving-time entries are appended using DependencyProvider's clock. They are pruned to
 * the last 24 hours whenever the total is read. The two check flags count as active only for the
 * exact string "true".
 */
package apollo.hos.malfunctions

import apollo.hos.malfunctions.interfaces.Logger
import apollo.hos.malfunctions.interfaces.StorageService
import apollo.hos.malfunctions.interfaces.TimeProvider
import org.json.JSONArray
import utils.Utils

/**
 * Keeps the power-malfunction state in the app preferences (the same store as Utils.GetValue and
 * SaveKey). Driving time during disconnections is kept as a JSON list of [epochSeconds, duration].
 */
class SharedPreferencesStorage(private val logger: Logger) : StorageService {

    override fun saveValue(key: String, value: String?) {
        // Null is stored as an empty string, which getValue reads back as null.
        Utils.SaveKey(key, value ?: "")
    }

    override fun getValue(key: String): String? {
        val value = Utils.GetValue(key)
        return if (value.isNullOrEmpty()) null else value
    }

    private fun readEntries(): JSONArray {
        return try {
            // Unparsable stored JSON is logged and read as empty, so the next add overwrites it.
            JSONArray(getValue(KEY_DRIVING_TIMES) ?: "[]")
        } catch (e: Exception) {
            logger.error("readEntries", e)
            JSONArray()
        }
    }

    override fun getAggregatedEcmDisconnectionTimeForPowerMalfunction(timeProvider: TimeProvider): Long {
        // 86400 s is 24 hours. Example: now 100000 gives from 13600; entries [13599, 300] and
        // [20000, 120] total 120, and the older entry is dropped.
        val from = timeProvider.getCurrentTime() - 86400L
        val entries = readEntries()
        val kept = JSONArray()
        var total = 0L
        for (i in 0 until entries.length()) {
            // Items that are not arrays are skipped and, like expired entries, left out of the
            // rewritten list.
            val entry = entries.optJSONArray(i) ?: continue
            if (entry.optLong(0) >= from) {
                kept.put(entry)
                total += entry.optLong(1)
            }
        }
        // The list is written back only when something was dropped.
        if (kept.length() != entries.length()) saveValue(KEY_DRIVING_TIMES, kept.toString())
        return total
    }

    override fun addAggregatedDrivingTimeForPowerMalfunction(duration: Long) {
        val entries = readEntries()
        // Each entry is [current epoch seconds, duration in seconds].
        entries.put(JSONArray().put(DependencyProvider.timeInstance.getCurrentTime()).put(duration))
        saveValue(KEY_DRIVING_TIMES, entries.toString())
        logger.info("Added $duration s of driving while disconnected")
    }

    override val isPowerMalfunctionCheckActiveThroughECMDisconnection: Boolean
        get() = Utils.GetValue(KEY_CHECK_ECM) == "true"

    override val isPowerMalfunctionCheckActiveThroughDeviceRestart: Boolean
        get() = Utils.GetValue(KEY_CHECK_RESTART) == "true"

    override fun setPowerMalfunctionCheckInactiveThroughECMDisconnection() {
        saveValue(KEY_CHECK_ECM, "false")
    }

    override fun setPowerMalfunctionCheckInactiveThroughDeviceRestart() {
        saveValue(KEY_CHECK_RESTART, "false")
    }

    override fun resetLastPowerMalfunctionTime() {
        saveValue("lastPowerMalfunctionTime", null)
    }

    companion object {
        private const val KEY_DRIVING_TIMES = "powerMalfunctionDrivingTimes"
        private const val KEY_CHECK_ECM = "isMalfunctionCheckActive"
        /**
         * Public because EcmDisconnectionHandler.recordPowerOff arms this flag.
         */
        const val KEY_CHECK_RESTART = "isMalfunctionCheckActiveThroughRestart"
    }
}
