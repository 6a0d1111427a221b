/*
 * Reads the unread private message count and the unread subscribed-topic count from the engine
 * response map into a UserService.InboxStat, then hands it to the subscriber and completes.
 */
package com.syledor.tapatalkpro.account;

import com.syledor.tapatalkpro.net.EngineResponse;

import java.util.HashMap;

import rx.Subscriber;

import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.syledor.tools.json.MapConfigReader;

class InboxCountResponseHandler extends AbstractEngineCallback {
    final Subscriber subscriber;

    InboxCountResponseHandler(UserService.InboxCountTask inboxCountTask, Subscriber subscriber) {
        super();
        this.subscriber = subscriber;
    }

    @Override
    public void onResponse(EngineResponse result) {
        UserService.InboxStat inboxStat = new UserService.InboxStat();
        // A response that is not a map, or any other exception, is only logged. The stat is still
        // emitted with whatever values were read before the failure; missing keys give 0.
        try {
            HashMap<String, Object> response = (HashMap<String, Object>) result.getResponse();
            MapConfigReader reader = new MapConfigReader(response);
            inboxStat.unreadPm = reader.getInt("inbox_unread_count", 0);
            inboxStat.unreadSub = reader.getInt("subscribed_topic_unread_count", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        subscriber.onNext(inboxStat);
        subscriber.onCompleted();
    }
}
