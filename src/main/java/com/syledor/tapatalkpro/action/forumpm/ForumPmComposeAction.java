package com.syledor.tapatalkpro.action.forumpm;

import android.app.Activity;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import java.util.ArrayList;

/**
 * Leaves (deletes) a forum conversation (delete_conversation).
 */
public class ForumPmComposeAction {

    private final ForumStatus forumStatus;
    private final Activity activity;

    public ForumPmComposeAction(ForumStatus forumStatus, Activity activity) {
        this.forumStatus = forumStatus;
        this.activity = activity;
    }

    /**
     * Deletes the conversation for the user; keepHistory sends mode 1 (leave, keep it for the
     * others), else mode 2.
     */
    public void delete(String convId, boolean keepHistory, ForumPmAction.ActionCallback callback) {
        ArrayList<Object> params = new ArrayList<>();
        params.add(convId);
        params.add(keepHistory ? 1 : 2);
        new TapatalkEngine(new ForumPmConversationAction.ResultCallback(activity, callback, false), forumStatus,
                activity, null).call("delete_conversation", params);
    }
}
