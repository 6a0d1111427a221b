/*
 * Receives the result of loading a forum's status for the new-topic screen. Both outcomes hide the
 * progress indicator, and an error shows its message as a short toast. A non-null status is stored
 * on the activity and in the shared ForumStatusManager, and then either login starts or the forum
 * is marked ready and the selected subforum is shown.
 */
package com.syledor.tapatalkpro.activity.forum.newtopic;

import android.widget.Toast;

import com.syledor.tapatalkpro.api.ForumEngineTask;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;
import com.syledor.tapatalkpro.ics.slidingMenu.login.ForumLoginHelper;

class ForumStatusCallback implements ForumEngineTask.ForumStatusCallback {
    final CreateTopicActivity activity;

    @Override
    public void onError(int errorCode, String message) {
        this.activity.hideProgress();
        Toast.makeText(this.activity.thisActivity, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(ForumStatus status) {
        this.activity.hideProgress();

        if (status == null) {
            return;
        }

        this.activity.forumStatus = status;
        ForumStatusManager.getInstance().putForumStatus(status);

        // Login starts only when the user is not logged in and isTtg() is false; otherwise the
        // screen goes on at once with the loaded status.
        if (!this.activity.forumStatus.isLogin() && !this.activity.forumStatus.tapatalkForum.isTtg()) {
            (new ForumLoginHelper(this.activity.thisActivity)).startLogin(
                    this.activity.forumStatus, null);
        } else {
            this.activity.onForumReady();
            this.activity.showSelectedSubforum(this.activity.selectedSubforum);
        }
    }

    ForumStatusCallback(CreateTopicActivity createTopicActivity) {
        this.activity = createTopicActivity;
    }
}
