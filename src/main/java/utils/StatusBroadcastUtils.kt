package utils

import android.content.Intent

/**
 * Tells the screens that a diagnostic or malfunction was logged (true) or cleared (false). The key
 * is one of the values in Diagnostic or Malfunction.
 */
object StatusBroadcastUtils {
    const val DIAGNOSTIC_STATUS_ACTION = "apollo.hos.DIAGNOSTIC_STATUS"
    const val MALFUNCTION_STATUS_ACTION = "apollo.hos.MALFUNCTION_STATUS"

    fun sendDiagnosticBroadcast(key: String, isActive: Boolean) {
        send(Intent(DIAGNOSTIC_STATUS_ACTION)
            .putExtra(Diagnostic.DIAGNOSTIC_TYPE, key)
            .putExtra(Diagnostic.IS_DIAGNOSTIC_ACTIVE, isActive))
    }

    fun sendMalfunctionBroadcast(key: String, isActive: Boolean) {
        send(Intent(MALFUNCTION_STATUS_ACTION)
            .putExtra(Malfunction.MALFUNCTION_TYPE, key)
            .putExtra(Malfunction.IS_MALFUNCTION_ACTIVE, isActive))
    }

    private fun send(intent: Intent) {
        val context = MyApplication.GetAppContext() ?: return
        intent.setPackage(context.packageName)
        context.sendBroadcast(intent)
    }
}
