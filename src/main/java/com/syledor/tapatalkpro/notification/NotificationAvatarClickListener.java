package com.syledor.tapatalkpro.notification;

import android.view.View;

import com.syledor.tapatalkpro.bean.NotificationData;

/**
 * Opens the notification's user profile, passing the row position and the "UserAvatarName" source
 * tag.
 */
class NotificationAvatarClickListener implements View.OnClickListener {
    final NotificationAdapter2 adapter;
    final NotificationData data;
    final int position;

    NotificationAvatarClickListener(NotificationAdapter2 notificationAdapter2, NotificationData notificationData, int i) {
        this.adapter = notificationAdapter2;
        this.data = notificationData;
        this.position = i;
    }

    @Override
    public void onClick(View view) {
        NotificationAdapter2.openUserProfile(this.adapter, data, position, "UserAvatarName");
    }
}
