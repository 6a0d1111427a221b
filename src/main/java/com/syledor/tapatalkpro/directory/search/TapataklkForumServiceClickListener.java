package com.syledor.tapatalkpro.directory.search;

import android.content.DialogInterface;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.ics.slidingMenu.login.ForumLoginHelper;

/**
 * "Log in" of the login prompt: signs in to the forum; the login_request event it posts lets the
 * activity go on with the private message.
 */
class TapataklkForumServiceClickListener implements DialogInterface.OnClickListener {
    final SearchFollowUserActivity activity;
    final ForumStatus status;

    TapataklkForumServiceClickListener(SearchFollowUserActivity activity, ForumStatus status) {
        this.activity = activity;
        this.status = status;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        new ForumLoginHelper(activity).login(status, null);
    }
}
