// Stand-in for androidx.core's NotificationCompat, built on the platform's Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

public class NotificationCompat {
    public static final int PRIORITY_HIGH = 1;

    public abstract static class Style {
        abstract Notification.Style platformStyle();
    }

    public static class DecoratedCustomViewStyle extends Style {
        @Override
        Notification.Style platformStyle() {
            return new Notification.DecoratedCustomViewStyle();
        }
    }

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public Builder setSmallIcon(int icon) { builder.setSmallIcon(icon); return this; }
        public Builder setPriority(int priority) { builder.setPriority(priority); return this; }
        /**
         * A null style throws here, while androidx accepts null to clear the style.
         */
        public Builder setStyle(Style style) { builder.setStyle(style.platformStyle()); return this; }
        public Builder setCategory(String category) { builder.setCategory(category); return this; }
        public Builder setGroup(String group) { builder.setGroup(group); return this; }
        public Builder setGroupSummary(boolean summary) { builder.setGroupSummary(summary); return this; }
        public Builder setAutoCancel(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }
        public Builder setOngoing(boolean ongoing) { builder.setOngoing(ongoing); return this; }
        public Builder setCustomContentView(RemoteViews contentView) { builder.setCustomContentView(contentView); return this; }

        public Notification build() {
            return builder.build();
        }
    }
}
