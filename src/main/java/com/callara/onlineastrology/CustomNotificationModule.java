/*
 * Lets the JavaScript side show a call notification with a custom layout and cancel it by id. Each
 * show fills the layout's title, description and icon, then posts the result on the call channel
 * through the helper that the constructor creates.
 */
package com.callara.onlineastrology;

import android.app.Notification;
import android.widget.RemoteViews;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Shows and cancels the call notification through NotificationHelper.
 */
public class CustomNotificationModule extends ReactContextBaseJavaModule {

    private static final String CHANNEL_ID = "call_channel";

    private final NotificationHelper notificationHelper;

    public CustomNotificationModule(ReactApplicationContext reactContext) {
        super(reactContext);
        notificationHelper = new NotificationHelper(reactContext);
    }

    @Override
    public String getName() {
        // The name the JavaScript side looks this module up by.
        return "CustomNotification";
    }

    @ReactMethod
    public void showNotification(int notificationId, String title, String description) {
        // Asked on every show, so the channel exists before the notification that names it is
        // built.
        notificationHelper.createNotificationChannel(CHANNEL_ID, "Calls", "Incoming calls");

        RemoteViews remoteViews = notificationHelper.createRemoteViews(R.layout.custom_notification_layout);
        remoteViews.setTextViewText(R.id.content_title, title);
        remoteViews.setTextViewText(R.id.content_description, description);
        remoteViews.setImageViewResource(R.id.icon, R.mipmap.ic_notification);

        Notification notification = notificationHelper.createNotificationBuilder(CHANNEL_ID)
                .setCustomContentView(remoteViews)
                .build();
        notificationHelper.showNotification(notificationId, notification);
    }

    @ReactMethod
    public void cancelNotification(int notificationId) {
        // Takes the same id that showNotification posted with.
        notificationHelper.cancelNotification(notificationId);
    }
}
