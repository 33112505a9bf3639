package apollo.hos.malfunctions

import utils.Utils

/**
 * Records the power cycle of the vehicle for the restart power-malfunction check: engine off keeps
 * the last log entry and the off time; engine on (or the first RPM after an off) the on time.
 */
class EcmDisconnectionHandler {

    fun handleOnStartEngine() {
        Utils.SaveKey("lastPowerOnTime", System.currentTimeMillis().toString())
    }

    fun handleOnStopEngine() {
        recordPowerOff()
    }

    fun handleOnRPMReceived() {
        val off = Utils.GetValue("lastShutdownTime").toLongOrNull() ?: return
        val on = Utils.GetValue("lastPowerOnTime").toLongOrNull() ?: 0L
        if (on / 1000 < off) handleOnStartEngine()
    }

    companion object {
        /** Off time in epoch seconds, the log entry of that moment, and the restart check armed. */
        @JvmStatic
        fun recordPowerOff() {
            Utils.SaveKey("lastShutdownTime", (System.currentTimeMillis() / 1000).toString())
            Utils.SaveKey("lastShutDownLogEntry", Utils.GetValue("logEntry"))
            Utils.SaveKey(SharedPreferencesStorage.KEY_CHECK_RESTART, "true")
        }
    }
}
