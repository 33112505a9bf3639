/*
 * Supplies the shared malfunction dependencies: a clock in epoch seconds, a logger writing under
 * the PowerMalfunction tag, and a Malfunction built lazily on first use over preference storage.
 */
package apollo.hos.malfunctions

import apollo.hos.malfunctions.interfaces.Logger
import apollo.hos.malfunctions.interfaces.Malfunction
import apollo.hos.malfunctions.interfaces.TimeProvider
import services.ApolloLogger

object DependencyProvider {
    private const val TAG = "PowerMalfunction"

    val timeInstance: TimeProvider = object : TimeProvider {
        // Integer division truncates milliseconds to whole seconds.
        override fun getCurrentTime(): Long = System.currentTimeMillis() / 1000
    }

    val loggerInstance: Logger = object : Logger {
        override fun info(message: String) {
            ApolloLogger.getInstance().i(TAG, message)
        }

        override fun error(message: String, throwable: Throwable) {
            ApolloLogger.getInstance().e(TAG, message, throwable)
        }
    }

    val malfunctionInstance: Malfunction by lazy { MalfunctionImpl(SharedPreferencesStorage(loggerInstance)) }
}
