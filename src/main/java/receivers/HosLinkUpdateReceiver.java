package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import apollo.hos.R;
import services.ApolloLogger;
import utils.MyApplication;
import utils.Utils;

/**
 * "ACTION_UPDATE" asks the app to bring its data up to date: when online the transfer service is
 * started, which sends the queued work and fetches what the server holds for the driver.
 */
public class HosLinkUpdateReceiver extends BroadcastReceiver {
    private static final String TAG = "HosLinkUpdateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent != null && "ACTION_UPDATE".equals(intent.getAction()) && Utils.IsOnline()) {
                Utils.StartTransferService();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HosLinkUpdateReceiver.onReceive: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "onReceive", e);
        }
    }

    /** The text shown when the server cannot be reached because the phone is offline. */
    public static String ValidateMessage() {
        return MyApplication.GetAppContext().getString(R.string.app_no_internet_connection);
    }
}
