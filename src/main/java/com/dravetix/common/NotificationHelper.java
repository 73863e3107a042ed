/*
 * Posts a status-bar notification that vibrates, uses a fixed small icon and clears itself when
 * tapped. The caller's id determines which notification is created or updated.
 */
package com.dravetix.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.garrebex.uutravel.R;

public class NotificationHelper {

    public static void show(Context context, int notifyId, String title,
            String description, PendingIntent pendingIntent) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context);
        mBuilder.setContentTitle(title).setContentText(description)
                .setTicker(title).setWhen(System.currentTimeMillis())
                .setAutoCancel(true).setDefaults(Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.drawable.push);
        // When pendingIntent is null, the notification has no action on tap.
        if (pendingIntent != null)
            mBuilder.setContentIntent(pendingIntent);
        // Posting again with the same notifyId replaces the earlier notification instead of adding
        // another one.
        mNotificationManager.notify(notifyId, mBuilder.getNotification());
    }
}
