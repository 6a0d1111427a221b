/*
 * Passes a single sign-on result back to its ConversationFetchTask. A failure sets loginOk to
 * false, which ends run before the fetch. A success swaps in the returned forum status for the
 * later engine calls.
 */
package com.syledor.tapatalkpro.net;

import com.syledor.tapatalkpro.api.CloudFlareLoginTask;
import com.syledor.tapatalkpro.bean.ForumStatus;

class SsoLoginCallback implements CloudFlareLoginTask.LoginListener {
    final ConversationFetchTask task;

    SsoLoginCallback(ConversationFetchTask conversationFetchTask) {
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
