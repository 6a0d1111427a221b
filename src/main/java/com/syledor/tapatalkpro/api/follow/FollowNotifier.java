package com.syledor.tapatalkpro.api.follow;

import android.content.Context;

import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.util.ForumUtils;

/**
 * Tells the open screens that the user now follows a forum member, so follow buttons and lists
 * show it.
 */
public class FollowNotifier {

    public static void notifyFollowed(Context context, ForumStatus forumStatus, String userId, String userName) {
        EventMessage message = new EventMessage(ForumUtils.UPDATE_FOLLOW_USER);
        message.getParams().put("forumid", forumStatus.getForumId());
        message.getParams().put("userid", userId);
        message.getParams().put("username", userName);
        message.getParams().put("isfollow", true);
        ForumUtils.postEvent(message);
    }
}
