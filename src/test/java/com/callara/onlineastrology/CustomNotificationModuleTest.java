/*
 * Robolectric test that shows a call notification through CustomNotificationModule and then
 * cancels it, checking the channel, category, custom layout texts and the id kept in preferences.
 */
package com.callara.onlineastrology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomNotificationModuleTest {

    @Test
    public void showsTheCallNotificationAndCancelsIt() {
        // AppHost starts the app so the module comes from a live React context.
        AppHost host = new AppHost();
        Context app = RuntimeEnvironment.getApplication();
        CustomNotificationModule module = host.context.getNativeModule(CustomNotificationModule.class);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 7 is checked later both in the notification manager and in preferences.
        module.showNotification(7, "Incoming call", "Astrologer Asha is calling");

        // Showing a notification must also create the call_channel channel.
        assertNotNull(manager.getNotificationChannel("call_channel"));
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("call", notification.category);
        // contentView is the RemoteViews of the custom layout; apply inflates it into real views
        // so their texts can be read.
        assertEquals(R.layout.custom_notification_layout, notification.contentView.getLayoutId());
        View view = notification.contentView.apply(app, null);
        assertEquals("Incoming call", ((TextView) view.findViewById(R.id.content_title)).getText().toString());
        assertEquals("Astrologer Asha is calling",
                ((TextView) view.findViewById(R.id.content_description)).getText().toString());
        // The button labels are not passed to showNotification, so they come from the layout or
        // the module.
        assertEquals("Accept", ((TextView) view.findViewById(R.id.accept_button)).getText().toString());
        assertEquals("Decline", ((TextView) view.findViewById(R.id.decline_button)).getText().toString());
        // getInt's default is 0, so a missing key would fail here; the module must store the id.
        assertEquals(7, app.getSharedPreferences("NotificationPrefs", Context.MODE_PRIVATE).getInt("notification_id", 0));

        module.cancelNotification(7);
        assertNull(shadowOf(manager).getNotification(7));
        // After cancelling, the stored id is -1, not the default 0, so the test sees a written
        // value rather than a removed key.
        assertEquals(-1, app.getSharedPreferences("NotificationPrefs", Context.MODE_PRIVATE).getInt("notification_id", 0));
    }
}
