/*
 * Positive-button handler for the prompt shown when the chosen forum's status is not logged in. It
 * dismisses the prompt and starts the forum login for that status.
 */
package com.syledor.tapatalkpro.favforum;

import android.content.DialogInterface;

import app.base.BaseActivity;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.ics.slidingMenu.login.ForumLoginHelper;

class FollowLoginDialogListener implements DialogInterface.OnClickListener {
    private final ForumStatus status;
    private final ProfileFollowFragment fragment;

    FollowLoginDialogListener(ProfileFollowFragment fragment, ForumStatus status) {
        this.fragment = fragment;
        this.status = status;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        BaseActivity activity = fragment.activity;
        ForumLoginHelper forumLoginHelper = new ForumLoginHelper(activity);
        // The status captured when the prompt was built decides which forum is logged into; the
        // second argument is passed as null.
        forumLoginHelper.login(status, null);
    }
}
