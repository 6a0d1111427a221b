/*
 * Logs in to a password-protected subforum through the engine and hands the engine's response to
 * one callback supplied by the caller. login must run first: it stores the callback and sends the
 * subforum id and password. onResponse, called by the engine, refreshes the shared forum status
 * after a successful login and then passes the response on.
 */
package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import android.app.Activity;
import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tools.net.net.forum.EngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import java.util.ArrayList;

public class ForumLoginHelper implements EngineCallback {
    private TapatalkEngine engine;
    private Context context;
    private ForumStatus forumStatus;

    public ForumLoginHelper(ForumStatus forumStatus, Activity activity) {
        this.context = activity.getApplicationContext();
        engine = new TapatalkEngine(this, forumStatus, context, null);
        this.forumStatus = forumStatus;
    }

    public interface LoginCallback {
        void onResponse(EngineResponse result);
    }

    private LoginCallback callback;

    public void login(String pass, Subforum subforum, LoginCallback callback) {
        this.callback = callback;
        ArrayList<Object> objects = new ArrayList<>();
        objects.add(subforum.getSubforumId());
        // The password is sent as raw bytes in the platform's default charset. A null pass throws
        // here, before any call is made.
        objects.add(pass.getBytes());
        engine.call("login_forum", objects);
    }


    @Override
    public void onResponse(EngineResponse response) {
        // If no callback is stored, the response is dropped and the forum status is not updated.
        if (null != callback) {

            // Only a successful login_forum response updates the status manager and records the
            // login. Failures and responses for other methods go straight to the callback.
            if ("login_forum".equals(response.getMethod()) && response.isSuccess()) {
                ForumStatusManager.getInstance().updateForumStatus(this.forumStatus);
                ForumUtils.onLoginSuccess(this.forumStatus.getId());
            }

            callback.onResponse(response);
        }

    }

    @Override
    public void setDone(boolean isDone) {

    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        // Always false: the engine never sees this helper as done or cancelled, and setDone above
        // ignores what the engine reports.
        return false;
    }
}
