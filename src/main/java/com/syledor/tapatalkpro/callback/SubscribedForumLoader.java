/*
 * Requests the user's subscribed forums through a TapatalkEngine that uses this loader as its
 * callback, passing each reply unchanged to the listener if one was given. The engine is built
 * once in the constructor, so calls to loadSubscribedForums reuse it. get_subscribed_forum is sent
 * with no parameters only when the forum has API level 3 or higher and supports subscriptions.
 */
package com.syledor.tapatalkpro.callback;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.net.forum.EngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import java.util.ArrayList;

public class SubscribedForumLoader implements EngineCallback {
    public TapatalkEngine engine;
    private ForumStatus forumStatus;
    private SubscribedForumListener listener;
    private boolean loading = false;
    private Boolean subscribeFlag = false;

    public SubscribedForumLoader(ForumStatus forumStatus, Context context, SubscribedForumListener listener) {
        this.listener = listener;
        // context must be non-null.
        engine = new TapatalkEngine(this, forumStatus, context.getApplicationContext(), null);
        this.forumStatus = forumStatus;
    }

    @Override
    public void onResponse(EngineResponse engineResponse) {
        if (listener != null) {
            listener.onResponse(engineResponse);
        }
    }

    /**
     * Backs isDone; loadSubscribedForums clears it before each request.
     */
    @Override
    public void setDone(boolean done) {
        subscribeFlag = done;
    }

    @Override
    public boolean isCancelled() {
        return loading;
    }

    @Override
    public boolean isDone() {
        return subscribeFlag;
    }

    public void loadSubscribedForums() {
        if (forumStatus.getApiLevel() >= 3 && forumStatus.isSubscribeForum()) {
            setDone(false);
            ArrayList params = new ArrayList();
            engine.call("get_subscribed_forum", params);
        }
    }

    public interface SubscribedForumListener {
        void onResponse(EngineResponse engineResponse);
    }
}
