package com.syledor.tapatalkpro.push.notification;

import androidx.core.app.NotificationCompat;

import com.syledor.tapatalkpro.push.NotificationTool;

/**
 * Gives a single push notification the intent that opens its content and posts it under the
 * handler's notification key.
 */
class NotificationActionCallback implements NotificationTool.NotificationCallback {
    private final PushNotificationHandler handler;

    NotificationActionCallback(PushNotificationHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onBuilt(NotificationCompat.Builder builder) {
        if (builder == null) {
            return;
        }
        builder.setContentIntent(handler.buildContentIntent());
        handler.notificationTool.postNotification(handler.notificationKey.hashCode(), builder.build());
    }
}
