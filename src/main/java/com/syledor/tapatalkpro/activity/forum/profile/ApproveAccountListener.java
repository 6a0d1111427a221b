package com.syledor.tapatalkpro.activity.forum.profile;

import android.content.DialogInterface;

/**
 * The approve button of the approve-account dialog: approves the shown forum member.
 */
class ApproveAccountListener implements DialogInterface.OnClickListener {
    final ProfileFragment fragment;

    ApproveAccountListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.approveUser(fragment.forumUser, true);
    }
}
