/*
 * Routes each notification action by its name. It first reads the active driver and co-driver from
 * MySingleton, then clears the matching notification. For some actions it also opens a screen or
 * writes a duty-status change through EventBL. Any error is sent to Crashlytics and the log
 * instead of being thrown, so the broadcast always ends normally.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import apollo.hos.DriverProfileActivity;
import apollo.hos.LoginActivity;
import apollo.hos.notification.LocalNotificationManager;
import bussinessLogic.EventBL;
import modelClasses.Driver;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import services.ApolloLogger;
import utils.MySingleton;
import utils.Utils;

/**
 * Handles the taps on the app's notifications and their buttons (actions sent by DriverBL and
 * ServiceNotificationCreator). Notification ids: 4 driver PU/YM, 5 co-driver PU/YM, 6 PU disabled,
 * 7 jurisdiction, 8 keep driving, 10 rule set.
 */
public class NotificationReceiver extends BroadcastReceiver {
    private static final String TAG = "NotificationReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A null intent, or an intent without an action, is dropped before any singleton is
            // touched.
            String action = intent != null ? intent.getAction() : null;
            if (action == null) return;
            ApolloLogger.getInstance().d(TAG, "onReceive " + action);
            LocalNotificationManager notifications = LocalNotificationManager.getInstance();
            // Either driver may be null. Each branch checks the one it acts for and passes the
            // other on as it is, possibly null.
            Driver driver = MySingleton.getInstance().getActiveDriver();
            Driver coDriver = MySingleton.getInstance().getCoDriver();
            switch (action) {
                case "ACTION_OPEN_APP":
                    open(context, new Intent(context, LoginActivity.class));
                    break;
                case "ACTION_DRIVING_NOTIFICATION":
                    notifications.removeNotifications(8);
                    break;
                case "ACTION_DRIVING_NOTIFICATION_DELETE":
                    notifications.removeNotifications(8);
                    if (driver != null) {
                        Event last = EventBL.GetLastActiveDutyStatusChangeWithDriver(driver.getHosDriverId());
                        // An automatic on-duty event is written only when the driver's last active
                        // duty status is "D". In that case the co-driver and that last event are
                        // passed along. In any other status the notification is simply removed.
                        if ("D".equals(EventBL.GetNewDutyStatus(last))) {
                            EventBL.buildOnDutyAutomatic(driver, coDriver, last, EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), null);
                        }
                    }
                    break;
                case "ACTION_PU_NOTIFICATION_DRIVER":
                    notifications.removeNotifications(4);
                    break;
                case "ACTION_PU_NOTIFICATION_DELETE_DRIVER":
                    notifications.removeNotifications(4);
                    // Ends personal use or yard move for the driver, with the co-driver passed as
                    // the second argument.
                    if (driver != null) EventBL.ExitOfPersonalUseYardMove(driver, coDriver);
                    break;
                case "ACTION_PU_NOTIFICATION_CODRIVER":
                    notifications.removeNotifications(5);
                    break;
                case "ACTION_PU_NOTIFICATION_DELETE_CODRIVER":
                    notifications.removeNotifications(5);
                    // The same exit with the roles swapped: the co-driver is the one leaving, and
                    // the driver is the second argument.
                    if (coDriver != null) EventBL.ExitOfPersonalUseYardMove(coDriver, driver);
                    break;
                case "ACTION_PU_NOTIFICATION_DISABLE":
                    notifications.removeNotifications(6);
                    break;
                case "ACTION_JURISDICTION_NOTIFICATION":
                case "ACTION_RULE_SET_NOTIFICATION":
                    // Both actions share this branch, using id 7 for jurisdiction and 10 for rule
                    // set. The action is copied unchanged onto the DriverProfileActivity intent.
                    notifications.removeNotifications("ACTION_JURISDICTION_NOTIFICATION".equals(action) ? 7 : 10);
                    Intent profile = new Intent(context, DriverProfileActivity.class);
                    profile.setAction(action);
                    open(context, profile);
                    break;
                case "ACTION_JURISDICTION_NOTIFICATION_CANCEL":
                    notifications.removeNotifications(7);
                    break;
                case "ACTION_RULE_SET_NOTIFICATION_CANCEL":
                    notifications.removeNotifications(10);
                    break;
                // Unknown actions are logged above and otherwise ignored.
                default:
                    break;
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("NotificationReceiver.onReceive: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "onReceive", e);
        }
    }

    /**
     * A receiver's context has no activity task of its own, so starting an activity from it needs
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private static void open(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
