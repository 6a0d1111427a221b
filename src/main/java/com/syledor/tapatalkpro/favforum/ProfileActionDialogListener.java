/*
 * Resolves the chooser shown for a followed user who has a forum identity: index 0 opens chat, and
 * index 1 checks the forum and sends a private message.
 */
package com.syledor.tapatalkpro.favforum;

import android.content.DialogInterface;

import com.syledor.tapatalkpro.bean.UserBean;

class ProfileActionDialogListener implements DialogInterface.OnClickListener {
    final ProfileFollowFragment fragment;
    private final UserBean bean;

    ProfileActionDialogListener(ProfileFollowFragment fragment, UserBean bean) {
        this.fragment = fragment;
        this.bean = bean;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Indexes follow the order of the profile_instant_pm_list array; any other index does
        // nothing.
        if (which == 0) {
            fragment.openChat(bean);
        } else if (which == 1) {
            fragment.checkAndSendPm(bean);
        }
    }
}
