package com.syledor.tapatalkpro.action.forumpm;

import android.app.Activity;
import android.content.Context;

import com.syledor.tapatalkpro.api.OnlineUsers;
import com.syledor.tapatalkpro.bean.ForumStatus;

import rx.Observable;

/**
 * Forum private message actions: removes the message a notification names, and finds users to
 * write to.
 */
public class ForumPmAction {

    /** Outcome of a PM or conversation action; resultText is the server's message. */
    public interface ActionCallback {
        void onActionDone(boolean success, String resultText);
    }

    private final Context context;
    private final ForumStatus forumStatus;

    public ForumPmAction(Activity activity, ForumStatus forumStatus) {
        this.context = activity;
        this.forumStatus = forumStatus;
    }

    public ForumPmAction(ForumStatus forumStatus, Context context) {
        this.context = context;
        this.forumStatus = forumStatus;
    }

    /** Deletes the message from the box (the box id may be empty for the inbox). */
    public void handle(String msgId, String boxId, ActionCallback callback) {
        new ForumPmConversationAction((Activity) context, forumStatus).delete(msgId, boxId, callback);
    }

    /** Users whose name matches the keyword, one page of perPage. */
    public Observable<OnlineUsers.OnlineUsersResult> searchUsers(String keyword, int page, int perPage) {
        return new SearchUserAction(forumStatus, context).searchResult(keyword, page, perPage);
    }
}
