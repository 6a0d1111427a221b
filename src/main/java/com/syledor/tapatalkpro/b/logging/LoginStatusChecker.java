/*
 * Reads a ForumStatus's forum id and user id, plus the user or display name only when the session
 * is logged in, and then calls StringUtils.hasAccount. A null status returns at once.
 */
package com.syledor.tapatalkpro.b.logging;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.util.StringUtils;

public class LoginStatusChecker {

    private Context context;

    public LoginStatusChecker(Context context) {
        this.context = context;
    }

    /**
     * Reads the forum and user details; nothing is sent.
     *
     * @param forumStatus
     */
    public void logForumStatus(ForumStatus forumStatus) {
        if (forumStatus == null) return;
        String forumId = forumStatus.getForumId();
        String authorId = forumStatus.tapatalkForum.getUserId();
        String userName = "";
        if (forumStatus.isLogin()) {
            userName = forumStatus.tapatalkForum.getUserNameOrDisplayName();
        }
        StringUtils.hasAccount();
    }
}
