/*
 * Sends m_unban_user for the user id given at construction and reduces the forum's reply to a
 * single boolean for the callback. Each execute builds a new engine and sends a new request.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lifts the ban of a forum user with m_unban_user; the callback tells whether the forum agreed.
 */
public class UserSearchTask {

    public interface ResultCallback {
        void onResult(boolean success);
    }

    private Context context;
    private ForumStatus forumStatus;
    private String userId;

    public UserSearchTask(Context context, ForumStatus forumStatus, String userId) {
        this.context = context;
        this.forumStatus = forumStatus;
        this.userId = userId;
    }

    public void execute(final ResultCallback callback) {
        TapatalkEngine engine = new TapatalkEngine(new AbstractEngineCallback() {
            @Override
            public void onResponse(EngineResponse engineResponse) {
                // True only for a non-null, successful response whose payload is a HashMap with
                // "result" true; a missing "result" counts as false.
                boolean success = engineResponse != null && engineResponse.isSuccess()
                        && engineResponse.getResponse() instanceof HashMap
                        && new MapConfigReader((HashMap) engineResponse.getResponse()).getBoolean("result", false);
                // The request is still sent without a callback; its outcome is then unused.
                if (callback != null) {
                    callback.onResult(success);
                }
            }
        }, forumStatus, context, null);
        ArrayList<Object> params = new ArrayList<>();
        // The user id is the only parameter; a null id is added as it is.
        params.add(userId);
        engine.call("m_unban_user", params);
    }
}
