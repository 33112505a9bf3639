package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import apollo.hos.LoginActivity;
import services.ApolloLogger;
import utils.Utils;

/**
 * Lets another app on the phone log a driver in: an "ACTION_LOGIN_DRIVER" broadcast (extras user,
 * password, language) opens the login screen, which logs in by itself; the result goes back as an
 * "ACTION_LOGIN_RESPONSE" broadcast with extras status (1 = logged in, 0 = not) and message.
 */
public class HosLinkReceiver extends BroadcastReceiver {
    private static final String TAG = "HosLinkReceiver";
    public static final String ACTION_LOGIN_DRIVER = "ACTION_LOGIN_DRIVER";
    public static final String ACTION_LOGIN_RESPONSE = "ACTION_LOGIN_RESPONSE";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent == null || !ACTION_LOGIN_DRIVER.equals(intent.getAction()) || intent.getExtras() == null) return;
            Intent login = new Intent(context, LoginActivity.class);
            login.setAction(ACTION_LOGIN_DRIVER);
            login.putExtras(intent.getExtras());
            login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(login);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HosLinkReceiver.onReceive: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "onReceive", e);
        }
    }

    public static void notifyResponseInLoginProcess(Context context, int status, String message) {
        try {
            Intent intent = new Intent(ACTION_LOGIN_RESPONSE);
            intent.putExtra("status", status);
            intent.putExtra("message", message);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HosLinkReceiver.notifyResponseInLoginProcess: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "notifyResponseInLoginProcess", e);
        }
    }
}
