/*
 * Builds the persistent notification used by a running service and creates its notification
 * channel on Android 8.0 and later; the last notification built is kept in a static field and also
 * returned.
 */
package services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import apollo.hos.R;

import receivers.NotificationReceiver;

import utils.Utils;

public class ServiceNotificationCreator {
    private static Notification notification;

    /**
     * channelNameRes and contentText are string resource ids, and the resolved channel name string
     * also serves as the channel id.
     */
    @SuppressLint("NotificationTrampoline")
    public static Notification getNotification(Context context, int channelNameRes, int contentText) {
        String channelId = context.getString(channelNameRes);

        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setAction("ACTION_OPEN_APP");
        // A tap sends an ACTION_OPEN_APP broadcast to NotificationReceiver rather than opening an
        // activity directly; FLAG_IMMUTABLE is required for pending intents on recent Android
        // versions.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0, intent,PendingIntent.FLAG_IMMUTABLE);

        // IMPORTANCE_NONE, secret lockscreen visibility and no badge keep the channel quiet, and
        // creating a channel whose id already exists does not add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    context.getString(R.string.my_services), NotificationManager.IMPORTANCE_NONE);
            notificationChannel.setLightColor(Color.TRANSPARENT);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

       String defaultContentText = context.getString(contentText);
       String contentTextToBeUsed  = defaultContentText;
        // In DVIR configuration a fixed DVIR text replaces the caller's contentText.
        if(Utils.isDVIRConfig())
            contentTextToBeUsed = context.getString(R.string.foreground_service_running_content_dvir);

        return notification= new NotificationCompat.Builder(context, channelId)
                .setContentText(contentTextToBeUsed)
                .setContentTitle(context.getString(R.string.app_name))
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.app_icon)
                .setTicker(context.getString(R.string.app_name))
                .setContentIntent(pendingIntent)
                .setAutoCancel(false)
                .setWhen(System.currentTimeMillis())
                .build();
    }
}
