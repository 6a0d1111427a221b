/*
 * Marks one topic read via the forum engine, then immediately broadcasts a moderate_update notice
 * for that topic. The engine is bound to this instance, so onResponse decides on the toast using
 * the showToast flag from the most recent markTopicRead call. Overlapping calls share that flag.
 */
package com.syledor.tapatalkpro.api;

import android.app.Activity;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tools.net.net.forum.EngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;
import com.tapatalk.kontrolkalemicomforum.R;

import common.code.shared.helpers.StringHelper;

import java.util.ArrayList;

/**
 * Marks a topic as read and shows a toast prompt on success.
 */
public class TopicReadMarker implements EngineCallback {
    private boolean loading;
    private Activity activity;
    private ForumStatus forumStatus;
    private TapatalkEngine engine;
    private boolean showToast = true;

    public TopicReadMarker(Activity activity, ForumStatus forumStatus) {
        this.activity = activity;
        this.forumStatus = forumStatus;
        this.engine = new TapatalkEngine(this, this.forumStatus, activity, null);
    }

    @Override
    public void onResponse(EngineResponse response) {
        if (response.isSuccess() && showToast) {
            StringHelper.showToast(activity, R.string.mark_read_topic_message, activity, 0);
        }
    }

    public void markTopicRead(String topicId, boolean showToast) {
        this.showToast = showToast;
        setDone(false);

        ArrayList<Object> mList = new ArrayList<Object>();

        String[] ids = new String[1];
        ids[0] = topicId;
        // The engine receives a single argument: an array holding the one topic ID.
        mList.add(ids);

        engine.call("mark_topic_read", mList);

        // Sent right after the request and before any response, so listeners are notified even if
        // marking fails.
        ForumUtils.notifyUpdate("com.tapatalk.kontrolkalemicomforum|moderate_update", topicId);
    }

    @Override
    public void setDone(boolean done) {
        this.loading = done;
    }

    @Override
    public boolean isDone() {
        return loading;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }
}
