package com.syledor.tapatalkpro.action.forumpm;

import android.app.Activity;

import com.syledor.tapatalkpro.bean.ForumStatus;

/**
 * The conversation a notification names: removes it on the forum.
 */
public class ForumConversationAction {

    private final ForumStatus forumStatus;
    private final Activity activity;

    public ForumConversationAction(ForumStatus forumStatus, Activity activity) {
        this.forumStatus = forumStatus;
        this.activity = activity;
    }

    public void handle(String convId, boolean keepHistory, ForumPmAction.ActionCallback callback) {
        new ForumPmComposeAction(forumStatus, activity).delete(convId, keepHistory, callback);
    }
}
