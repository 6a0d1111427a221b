/*
 * Receives the login outcome for CloudFlareWebActivity, and both outcomes first dismiss the
 * activity's progress dialog. A failure shows the message in a long toast. A success marks the
 * forum as logged in, saves it, announces the login for that forum id and closes the activity.
 */
package com.syledor.tapatalkpro.net;

import android.widget.Toast;

import com.syledor.tapatalkpro.api.CloudFlareLoginTask;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;
import com.syledor.tapatalkpro.util.ForumUtils;

class CloudFlareLoginCallback implements CloudFlareLoginTask.LoginListener {
    final CloudFlareWebActivity activity;

    CloudFlareLoginCallback(CloudFlareWebActivity cloudFlareWebActivity) {
        this.activity = cloudFlareWebActivity;
    }

    @Override
    public void onLoginFailed(int code, String message, String detail) {
        this.activity.hideProgress();
        Toast.makeText(this.activity, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLoginSuccess(ForumStatus forumStatus) {
        this.activity.hideProgress();
        // The activity's own forumStatus is updated, not the forumStatus argument passed to this
        // method.
        this.activity.forumStatus.setLogin(true);
        ForumStatusManager.getInstance().saveForumStatus(this.activity.forumStatus);
        ForumUtils.notifyForumLogin(this.activity.forumStatus.getId().intValue());
        this.activity.finish();
    }
}
