package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;
import com.syledor.tools.net.net.forum.TapatalkEngine;

/**
 * Gets a forum's ForumStatus: the one ForumStatusManager holds when it will do, else a new one
 * filled from the forum's get_config. With signIn, a forum that is not logged in is also signed
 * in with the stored account when it has one.
 */
public class ForumEngineTask {

    public interface ForumStatusCallback {
        void onSuccess(ForumStatus forumStatus);

        void onError(int errorCode, String errorMessage);
    }

    private Context context;
    private TapatalkForum forum;
    private TapatalkEngine.CallMethod callMethod;
    private int connectTimeout;
    private int readTimeout;

    public ForumEngineTask(Context context, TapatalkForum forum, TapatalkEngine.CallMethod callMethod) {
        this.context = context.getApplicationContext();
        this.forum = forum;
        this.callMethod = callMethod;
    }

    /**
     * In seconds, for the get_config call; 0 keeps the engine's defaults.
     */
    public void setTimeouts(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /**
     * With the SNC call method the callback has been told before this returns. A failed sign-in
     * still hands over the loaded status, which then reads as not logged in.
     */
    public void fetchForumStatus(final boolean signIn, final ForumStatusCallback callback) {
        ForumStatus cached = ForumStatusManager.getInstance().getForumStatus(forum.getId());
        if (cached != null && (!signIn || cached.isLogin())) {
            callback.onSuccess(cached);
            return;
        }
        ForumStatus forumStatus = cached;
        if (forumStatus == null) {
            forumStatus = new ForumStatus(context);
            forumStatus.tapatalkForum = forum;
        }
        ForumConfigLoader loader = new ForumConfigLoader(context, forumStatus, callMethod);
        loader.setTimeouts(connectTimeout, readTimeout);
        loader.loadConfig(new ForumConfigLoader.ResultListener() {
            @Override
            public void onSuccess(final ForumStatus status) {
                ForumStatusManager.getInstance().putForumStatus(status);
                ForumSignIn forumSignIn = new ForumSignIn(context, status, callMethod);
                if (!signIn || status.isLogin() || !forumSignIn.needsSignIn()) {
                    callback.onSuccess(status);
                    return;
                }
                forumSignIn.signIn(new ForumSignIn.SignInListener() {
                    @Override
                    public void onSuccess(ForumStatus signedIn) {
                        callback.onSuccess(signedIn);
                    }

                    @Override
                    public void onFailure(int errorType, String errorMessage, String errorDetail) {
                        callback.onSuccess(status);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onError(errorCode, message);
            }
        });
    }
}
