/*
 * Reacts only to the system shutdown broadcast by recording power-off through
 * EcmDisconnectionHandler; errors are logged, not thrown.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import apollo.hos.malfunctions.EcmDisconnectionHandler;
import services.ApolloLogger;
import utils.Utils;

/** Phone shutdown: keeps the off time and the last vehicle log entry for the restart power check. */
public class ShutdownReceiver extends BroadcastReceiver {
    private static final String TAG = "ShutdownReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Any other action falls through silently.
            if (intent != null && Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
                // This runs before the log line, so the power-off is already kept if logging
                // fails.
                EcmDisconnectionHandler.recordPowerOff();
                ApolloLogger.getInstance().i(TAG, "Device shutting down");
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ShutdownReceiver.onReceive: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "onReceive", e);
        }
    }
}
