/*
 * Handles a dialog button press by opening the password-and-email management screen for the
 * forum's tapatalkForum, then dismissing the dialog.
 */
package com.syledor.tapatalkpro.directory.feed;

import android.content.DialogInterface;

import app.base.BaseActivity;
import com.syledor.tapatalkpro.activity.forum.profile.ManagePasswordAndEmailActivity;
import com.syledor.tapatalkpro.bean.ForumStatus;

final class ManagePasswordClickListener implements DialogInterface.OnClickListener {
    ManagePasswordClickListener(BaseActivity activity, ForumStatus forumStatus) {
        this.activity = activity;
        this.forumStatus = forumStatus;
    }
    final BaseActivity activity;
    final ForumStatus forumStatus;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The screen is launched first, so the dialog stays up until the start call returns.
        ManagePasswordAndEmailActivity.start(activity, forumStatus.tapatalkForum, 0);
        dialog.dismiss();
    }
}
