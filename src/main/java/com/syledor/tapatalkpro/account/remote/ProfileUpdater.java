/*
 * Sends an update_profile call through one TapatalkEngine created with this object as its
 * callback, and reports the outcome to the callback given to updateProfile. Success, or the
 * engine's error message, goes to that callback only while the context is still reachable.
 */
package com.syledor.tapatalkpro.account.remote;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ProfileUpdater extends AbstractEngineCallback {

    private ForumStatus forumStatus;

    /**
     * Held weakly; once the context is collected, responses are dropped without calling the
     * callback.
     */
    private WeakReference<Context> contextRef;

    private ProfileUpdateCallback callback;

    private TapatalkEngine engine;

    public ProfileUpdater(Context context, ForumStatus forumStatus) {
        this.contextRef = new WeakReference<>(context);
        this.forumStatus = forumStatus;
        this.engine = new TapatalkEngine(this, this.forumStatus, context, null);
    }

    @Override
    public void onResponse(EngineResponse engineResponse) {
        if (contextRef.get() != null) {
            if (engineResponse.isSuccess()) {
                callback.success();
            } else {
                callback.error(engineResponse.getErrorMessage());
            }
        }
    }

    public void updateProfile(HashMap<String, Object> params, ProfileUpdateCallback callback) {
        // Each call replaces the stored callback, so if two updates overlap, both responses go to
        // the latest one.
        this.callback = callback;
        ArrayList<Object> paramsList = new ArrayList<>();
        // The user id always goes first; the field map follows only when it is non-empty.
        paramsList.add(forumStatus.getUserId());
        if (params!= null && params.size() > 0) {
            paramsList.add(params);
        }
        engine.call("update_profile", paramsList);
    }

    public interface ProfileUpdateCallback {

        void success();

        void error(String reason);

    }

}
