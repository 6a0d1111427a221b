/*
 * Sends three kinds of notification request: marking one notification read, marking a whole group
 * read, and fetching a notification from a URL the caller supplies, which is then parsed. Each
 * call creates its own NetworkClient and anonymous callback, and this class keeps no state beyond
 * the context.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.bean.Notification;
import com.syledor.tapatalkpro.bean.NotificationData;
import com.syledor.tapatalkpro.bean.parser.NotificationParser;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.ServiceUrls;

public class NotificationActions {
    private Context context;

    public NotificationActions(Context ctx) {
        ctx = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        context = ctx;
    }

    /**
     * The notification's feed id selects what to mark read; local state is updated through
     * ForumUtils only in onSuccess, after the server has answered.
     */
    public void markNotificationRead(NotificationData data) {
        String url = ServiceUrls.notificationTabsReadUrl(context, data.getFeedId());
        NetworkClient client = new NetworkClient(context);
        client.get(url, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                ForumUtils.handleNotificationRead(data);
            }
        });
    }

    public void markNotificationsRead(String group) {
        // This uses the same URL builder as the single-item method, but with a group string; the
        // response is ignored.
        String url = ServiceUrls.notificationTabsReadUrl(context, group);
        NetworkClient client = new NetworkClient(context);
        client.get(url, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {}
        });
    }

    public void fetchNotification(String url, final NotificationCallback callback) {
        NetworkClient client = new NetworkClient(context);
        client.get(url, new NetworkClient.ResponseCallback() {
            @Override
            public Object convert(Object raw) {
                ApiResponse response = ApiResponse.parse(raw);
                if (response != null && response.getDataObject() != null) {
                    return NotificationParser.parseNotification(context, response.getDataObject());
                } else {
                    return null;
                }
            }

            @Override
            public void onSuccess(Object response) {
                // The callback gets null for any result that is not a Notification, so it must
                // handle null; callback itself must be non-null.
                if (response instanceof Notification) {
                    callback.onNotification((Notification) response);
                } else {
                    callback.onNotification(null);
                }
            }
        });
    }

    public interface NotificationCallback {
        void onNotification(Notification notification);
    }
}
