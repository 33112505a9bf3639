/*
 * Maps the two low-resource system broadcasts to a string resource and shows it as a long toast.
 * Other actions return early, and errors go to Crashlytics and the log.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import apollo.hos.R;
import services.ApolloLogger;
import utils.Utils;

/** Warns the driver when the battery or the storage runs low. */
public class UtilReceiver extends BroadcastReceiver {
    private static final String TAG = "UtilReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent == null) return;
            // Holds a string resource id, not the text itself; Toast.makeText resolves it into the
            // text.
            int message;
            if (Intent.ACTION_BATTERY_LOW.equals(intent.getAction())) {
                message = R.string.app_battery_low;
            } else if (Intent.ACTION_DEVICE_STORAGE_LOW.equals(intent.getAction())) {
                message = R.string.app_storage_low;
            } else {
                // Any other action leaves without logging or showing anything, so the toast
                // appears only for the two cases above.
                return;
            }
            ApolloLogger.getInstance().i(TAG, intent.getAction());
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("UtilReceiver.onReceive: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "onReceive", e);
        }
    }
}
