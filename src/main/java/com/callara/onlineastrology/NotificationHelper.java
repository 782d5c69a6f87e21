/*
 * Wraps a Context to build, post and cancel high-priority ongoing notifications with custom views.
 * It also records the id of the notification last posted in the private NotificationPrefs
 * preferences, under notification_id. showNotification writes that id before posting, and
 * cancelNotification overwrites it with -1. On Android O and later, call createNotificationChannel
 * before posting with a builder for that channel id, because a notification sent to an
 * unregistered channel is not displayed.
 */
package com.callara.onlineastrology;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class NotificationHelper {
    private final Context context;
    private SharedPreferences preferences;
    /**
     * One editor is kept for the helper's lifetime and reused by every write, and each write is
     * followed by apply, which saves asynchronously.
     */
    private SharedPreferences.Editor preferencesEditor;

    public NotificationHelper(Context context) {
        this.context = context;

        preferences = context.getSharedPreferences("NotificationPrefs", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
    }

    public void cancelNotification(int notificationId) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            notificationManager.cancel(notificationId);

            // Stores -1 whatever id was passed in, not only the stored one, and only when the
            // notification service was obtained.
            preferencesEditor.putInt("notification_id", -1);
            preferencesEditor.apply();
        }
    }

    public NotificationCompat.Builder createNotificationBuilder(String channelId) {
        // The notification is ongoing and auto-cancel is off, so the user can neither swipe it
        // away nor dismiss it by tapping; it must be removed through cancelNotification.
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
             .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setCategory("call")
                .setGroup("my_group")
                .setGroupSummary(true)
                .setAutoCancel(false)
                .setOngoing(true);
    }

    // Method to create a notification channel
    public void createNotificationChannel(String channelId, String channelName, String description) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_HIGH
        );
        channel.setDescription(description);
// Register the channel with the system

                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }
        }catch(Exception e){
        }
    }

    public void showNotification(int notificationId, android.app.Notification notification) {
        preferencesEditor.putInt("notification_id", notificationId);
        preferencesEditor.apply();
        NotificationManagerCompat.from(context).notify(notificationId, notification);
    }

    public RemoteViews createRemoteViews(int layout){
        return new RemoteViews(context.getPackageName(), layout);
    }
}
