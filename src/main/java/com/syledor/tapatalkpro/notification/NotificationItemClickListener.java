/*
 * Click listener for a notification row that clears the item's new mark and then opens either the
 * topic or the blog item, depending on the notification type.
 */
package com.syledor.tapatalkpro.notification;

import android.view.View;

import com.syledor.tapatalkpro.bean.NotificationData;
import com.syledor.tapatalkpro.bean.SubforumDisplayItemBean;

class NotificationItemClickListener implements View.OnClickListener {
    final NotificationViewBinder adapter;
    final NotificationData data;
    final SubforumDisplayItemBean bean;

    NotificationItemClickListener(NotificationViewBinder viewBinder, NotificationData notificationData, SubforumDisplayItemBean subforumDisplayItemBean) {
        this.adapter = viewBinder;
        this.data = notificationData;
        this.bean = subforumDisplayItemBean;
    }

    @Override
    public void onClick(View view) {
        // The new flag is cleared only once, and a redraw is requested only when the binder has a
        // listener, so later clicks just navigate.
        if (data.isNewItem()) {
            data.setIsNewItem(false);
            if (adapter.listener != null)
                adapter.listener.notifyDataSetChanged();
        }
        // Only the "newtopic" type goes to openTopic; every other type, including null, is routed
        // to openBlogItem.
        if ("newtopic".equals(data.getNotificationType())) adapter.openTopic(data, bean);
        else NotificationViewBinder.openBlogItem(adapter, data, bean);
    }
}
