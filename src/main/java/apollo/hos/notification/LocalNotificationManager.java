/*
 * Turns System_Notification objects into Android notifications, posts and cancels them, and keeps
 * its own record of what it posted. getNotification builds the notification.
 * showSystemNotification posts it and records it, with its post time, in two maps keyed by
 * notification id. removeNotifications cancels it and drops both entries. checkNotifications walks
 * those maps to expire timed notifications, and exitNotificationsForDriving reports whether the
 * driving question is up. The posting, removing and checking methods synchronize on the single
 * instance so the two maps stay in step.
 */
package apollo.hos.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import apollo.hos.R;
import modelClasses.Action_Notification;
import modelClasses.System_Notification;
import services.ApolloLogger;
import utils.MyApplication;
import utils.Utils;

/**
 * Builds and posts the driver notifications (System_Notification) with their action buttons. A
 * notification with a timeout fires its delete action when the time runs out: by the system from
 * API 26, by checkNotifications (called from the alarm tick) below.
 */
public class LocalNotificationManager {
    private static final String TAG = "LocalNotificationManager";
    /** Notification id of the "keep driving?" question. */
    private static final int DRIVING_NOTIFICATION_ID = 8;
    private static LocalNotificationManager instance;
    /**
     * Notifications posted through this class, by id; a later post with the same id replaces the
     * entry.
     */
    private final Map<Integer, System_Notification> shown = new HashMap<>();
    /**
     * Post time in epoch seconds per id, kept alongside shown for the timeout check.
     */
    private final Map<Integer, Long> shownAt = new HashMap<>();

    public static synchronized LocalNotificationManager getInstance() {
        if (instance == null) instance = new LocalNotificationManager();
        return instance;
    }

    private NotificationManager manager() {
        // Looked up from the application context on each call rather than cached.
        return (NotificationManager) MyApplication.GetAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public Notification getNotification(System_Notification systemNotification) {
        try {
            Context context = MyApplication.GetAppContext();
            String channelId = systemNotification.getChannelId();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 a channel is required; creating one again with an existing id does
                // not duplicate it.
                manager().createNotificationChannel(new NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.drawable.app_icon)
                    .setContentTitle(systemNotification.getTitle())
                    .setContentText(systemNotification.getBody())
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(systemNotification.getBody()))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true);
            // Each action becomes a button with its own pending intent.
            for (Action_Notification action : systemNotification.getActionNotificationList()) {
                builder.addAction(action.getIcon(), action.getTitle(), action.getPendingIntent());
            }
            Action_Notification onDelete = systemNotification.getActionDeleteNotificationObj();
            // Sent when the user dismisses the notification.
            if (onDelete != null) builder.setDeleteIntent(onDelete.getPendingIntent());
            if (systemNotification.getTimeout() != null && systemNotification.getTimeout() > 0) {
                // The timeout is in seconds and setTimeoutAfter takes milliseconds, so 60 becomes
                // 60000. Null or zero means no timeout.
                builder.setTimeoutAfter(systemNotification.getTimeout() * 1000);
            }
            return builder.build();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("LocalNotificationManager.getNotification: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "getNotification", e);
            // Null makes showSystemNotification post nothing.
            return null;
        }
    }

    @SuppressLint("MissingPermission")
    public synchronized void showSystemNotification(Notification notification, System_Notification systemNotification) {
        try {
            // A null from getNotification is dropped here without touching the maps.
            if (notification == null) return;
            manager().notify(systemNotification.getId(), notification);
            shown.put(systemNotification.getId(), systemNotification);
            // Recording the post time here starts the countdown that checkNotifications measures.
            shownAt.put(systemNotification.getId(), System.currentTimeMillis() / 1000);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("LocalNotificationManager.showSystemNotification: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "showSystemNotification", e);
        }
    }

    public synchronized void removeNotifications(int id) {
        try {
            // Cancelling an id that is not showing does nothing, and the map entries are dropped
            // either way.
            manager().cancel(id);
            shown.remove(id);
            shownAt.remove(id);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("LocalNotificationManager.removeNotifications: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "removeNotifications", e);
        }
    }

    /** The id of the "keep driving?" notification while it is showing, else -1. */
    public synchronized int exitNotificationsForDriving() {
        try {
            // From API 23 the system is asked for this app's active notifications, so one the user
            // swiped away counts as gone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (StatusBarNotification n : manager().getActiveNotifications()) {
                    if (n.getId() == DRIVING_NOTIFICATION_ID) return DRIVING_NOTIFICATION_ID;
                }
                return -1;
            }
            // Below API 23 only the local map is consulted, and only removeNotifications and
            // checkNotifications clear it.
            return shown.containsKey(DRIVING_NOTIFICATION_ID) ? DRIVING_NOTIFICATION_ID : -1;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("LocalNotificationManager.exitNotificationsForDriving: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "exitNotificationsForDriving", e);
            return -1;
        }
    }

    /** Fires the delete action of each notification whose timeout has run out, and removes it. */
    public synchronized void checkNotifications() {
        try {
            // Epoch seconds, matching the values stored in shownAt.
            long now = System.currentTimeMillis() / 1000;
            Iterator<Map.Entry<Integer, System_Notification>> it = shown.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, System_Notification> entry = it.next();
                System_Notification sn = entry.getValue();
                Long at = shownAt.get(entry.getKey());
                // Not yet expired entries are skipped. Example: posted at 1000 with timeout 60,
                // now 1059 gives 59 < 60 and is skipped; at 1060 it expires.
                if (sn.getTimeout() == null || sn.getTimeout() <= 0 || at == null || now - at < sn.getTimeout()) continue;
                // Below API 26 this code cancels the notification; from API 26 it relies on
                // setTimeoutAfter to remove it and only clears the bookkeeping.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) manager().cancel(entry.getKey());
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking shown.
                it.remove();
                shownAt.remove(entry.getKey());
                // The delete action is sent only below API 26. If send throws, the catch ends this
                // pass and later entries wait for the next call.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && sn.getActionDeleteNotificationObj() != null) sn.getActionDeleteNotificationObj().getPendingIntent().send();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("LocalNotificationManager.checkNotifications: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "checkNotifications", e);
        }
    }
}
