/*
 * Passes a password-login result back to its ConversationFetchTask. A failure clears loginOk so
 * that run stops before fetching. A success replaces the task's forumStatus for the engine calls
 * that follow.
 */
package com.syledor.tapatalkpro.net;

import com.syledor.tapatalkpro.api.CloudFlareLoginTask;
import com.syledor.tapatalkpro.bean.ForumStatus;

class LoginCallback implements CloudFlareLoginTask.LoginListener {
    final ConversationFetchTask task;

    LoginCallback(ConversationFetchTask conversationFetchTask) {
        this.task = conversationFetchTask;
    }

    @Override
    public void onLoginFailed(int code, String message, String detail) {
        this.task.loginOk = false;
    }

    @Override
    public void onLoginSuccess(ForumStatus forumStatus) {
        this.task.forumStatus = forumStatus;
    }
}
