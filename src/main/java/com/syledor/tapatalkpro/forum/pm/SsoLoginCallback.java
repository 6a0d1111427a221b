package com.syledor.tapatalkpro.forum.pm;

import com.syledor.tapatalkpro.api.CloudFlareLoginTask;
import com.syledor.tapatalkpro.bean.ForumStatus;

/**
 * Reports a SSO login result back to the waiting message task.
 */
class SsoLoginCallback implements CloudFlareLoginTask.LoginListener {
    final MessageTask task;

    SsoLoginCallback(MessageTask messageTask) {
        this.task = messageTask;
    }

    @Override
    public void onLoginFailed(int code, String message, String detail) {
        // Clearing canProceed makes run() stop before fetching.
        this.task.canProceed = false;
    }

    @Override
    public void onLoginSuccess(ForumStatus forumStatus) {
        this.task.forumStatus = forumStatus;
    }
}
