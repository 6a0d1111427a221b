/*
 * Logs the current user in as moderator of one forum through TapatalkEngine, acting as the
 * engine's own callback. loginAsModerator must come first, because onResponse hands its outcome to
 * the callback that call stores. A true result saves the forum status and marks moderator login
 * for that forum id before the callback runs.
 */
package com.syledor.tapatalkpro.account;

import android.app.Activity;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tools.net.net.forum.EngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;
import com.syledor.tools.json.MapConfigReader;

import java.util.ArrayList;
import java.util.HashMap;

public class ForumLoginHelper implements EngineCallback {

    private boolean loggedIn;

    private TapatalkEngine engine;

    private LoginCallback callback;

    private ForumStatus forumStatus;

    public ForumLoginHelper(ForumStatus forumStatus, Activity activity) {
        engine = new TapatalkEngine(this, forumStatus, activity, null);
        this.forumStatus = forumStatus;
    }

    @Override
    public void onResponse(EngineResponse engineResponse) {
        HashMap<String, Object> response = (HashMap<String, Object>) engineResponse.getResponse();
        MapConfigReader configReader = new MapConfigReader(response);
        boolean result = configReader.getBoolean("result", MapConfigReader.defaultBoolean);
        if (result) {
            ForumStatusManager.getInstance().save(forumStatus);
            ForumUtils.markModeratorLogin(forumStatus.getId());
        }
        // result_text is an empty string when the answer has none.
        callback.onResult(result, configReader.getString("result_text", ""));
    }

    @Override
    public void setDone(boolean done) {
        // Mirrors the engine's done state; isCancelled always answers false, so the engine is
        // never told to stop.
        loggedIn = done;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return loggedIn;
    }

    public void loginAsModerator(String password, LoginCallback callback) {
        this.callback = callback;

        ArrayList<Object> params = new ArrayList<>();
        // Username and password go out as bytes in the platform default charset.
        params.add(forumStatus.tapatalkForum.getUserName().getBytes());
        params.add(password.getBytes());

        engine.call("login_mod", params);
    }

    public interface LoginCallback {
        void onResult(boolean result, String errMsg);
    }

}
