/*
 * Subscribes or unsubscribes a topic with subscribe_topic or unsubscribe_topic engine calls. It
 * flips the topic's flag and shows a toast as soon as the request is sent, without waiting for the
 * reply, which onResponse ignores. The manager is its own engine callback; subscribedFlag backs
 * the done hooks and is reset to false before each request.
 */
package com.syledor.tapatalkpro.callback;

import android.app.Activity;
import android.widget.Toast;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.net.forum.EngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;

public class TopicSubscriptionManager implements EngineCallback {
    private TapatalkEngine engine;
    private boolean subscribedFlag;
    private Activity activity;

    public TopicSubscriptionManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * topic must be non-null; only forumStatus is checked.
     */
    public void subscribeTopic(ForumStatus forumStatus, Topic topic) {
        if (forumStatus == null)
            return;
        engine = new TapatalkEngine(this, forumStatus, activity, null);
        subscribedFlag = false;
        ArrayList params = new ArrayList();
        params.add(topic.getId());
        // Set before the call, so the topic reads as subscribed even if the request fails.
        topic.setSubscribe(true);
        engine.call("subscribe_topic", params);
        Toast.makeText(activity, activity.getString(R.string.subscribe_topic_message), Toast.LENGTH_SHORT).show();
    }

    public void unsubscribeTopic(ForumStatus forumStatus, Topic topic) {
        if (forumStatus == null || topic == null)
            return;
        engine = new TapatalkEngine(this, forumStatus, activity, null);
        subscribedFlag = false;
        ArrayList params = new ArrayList();
        params.add(topic.getId());
        topic.setSubscribe(false);
        engine.call("unsubscribe_topic", params);
        Toast.makeText(activity, activity.getString(R.string.unsubscribe_topic_message), Toast.LENGTH_SHORT).show();
        // Also drops the topic from the forum's subscribed topics; forumStatus.tapatalkForum must
        // be non-null.
        TapatalkForum tapatalkForum = forumStatus.tapatalkForum;
        tapatalkForum.unSubscribeTopic(topic.getId());
    }

    @Override
    public void onResponse(EngineResponse engineResponse) {

    }

    @Override
    public void setDone(boolean done) {
        subscribedFlag = done;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return subscribedFlag;
    }
}
