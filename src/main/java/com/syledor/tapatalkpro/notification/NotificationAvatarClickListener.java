/*
 * Click listener for a notification's avatar that opens the user profile through
 * NotificationViewBinder, using the binder, item and list position captured at construction.
 */
package com.syledor.tapatalkpro.notification;

import android.view.View;

import com.syledor.tapatalkpro.bean.NotificationData;

class NotificationAvatarClickListener implements View.OnClickListener {
    final NotificationViewBinder adapter;
    final NotificationData data;
    final int position;

    NotificationAvatarClickListener(NotificationViewBinder viewBinder, NotificationData notificationData, int i) {
        this.adapter = viewBinder;
        this.data = notificationData;
        this.position = i;
    }

    @Override
    public void onClick(View view) {
        // The fixed "UserAvatarName" string is passed on to openUserProfile to mark this click
        // source.
        NotificationViewBinder.openUserProfile(this.adapter, data, position, "UserAvatarName");
    }
}
