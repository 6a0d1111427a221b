/*
 * Sends mark_all_as_read requests through the engine, either for one forum id or with no
 * arguments. The engine's setDone sets the loading flag that isDone reports, and each request
 * first resets that flag to false. Responses are received but not used.
 */
package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.net.forum.EngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import java.util.ArrayList;

import app.common.text.util.StringHelper;

public class MarkAllReadHelper implements EngineCallback {
    private boolean loading;
    private TapatalkEngine engine;
    private ForumStatus forumStatus;

    public MarkAllReadHelper(ForumStatus forumStatus, Context context) {
        this.engine = new TapatalkEngine(this, forumStatus, context, null);
        this.forumStatus = forumStatus;
    }

    public void markAllAsRead(String forumSendId) {
        loading = false;
        engine.call("mark_all_as_read", StringHelper.toArrayList(forumSendId));
    }

    public void markAllAsReadNow() {
        ArrayList<Object> objects = new ArrayList<Object>();
        loading = false;
        engine.call("mark_all_as_read", objects);
        // Clears the local new-post state right after the request is sent, without waiting for or
        // checking the server's answer.
        forumStatus.cleanNewPost();
    }

    @Override
    public void setDone(boolean isDone) {
        this.loading = isDone;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return loading;
    }

    @Override
    public void onResponse(EngineResponse response) {
    }
}
