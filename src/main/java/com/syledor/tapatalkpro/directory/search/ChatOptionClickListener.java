package com.syledor.tapatalkpro.directory.search;

import android.content.DialogInterface;

import com.syledor.tapatalkpro.bean.UserBean;

/**
 * The chat-or-PM choice of profile_instant_pm_list: item 0 opens a chat with the user, item 1
 * starts a private message on the user's forum.
 */
class ChatOptionClickListener implements DialogInterface.OnClickListener {
    final SearchFollowUserActivity activity;
    final UserBean user;

    ChatOptionClickListener(SearchFollowUserActivity activity, UserBean user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            activity.startPmForUser(user);
        } else if (which == 1) {
            activity.loadForumAndPm(user);
        }
    }
}
