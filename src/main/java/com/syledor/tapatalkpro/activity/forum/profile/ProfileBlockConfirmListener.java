/*
 * Dialog button handler that asks the ProfileFragment to block its forumUser, passing true, and
 * ignores which dialog or button was clicked.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.content.DialogInterface;

/**
 * Confirms blocking the forum user shown on the profile.
 */
class ProfileBlockConfirmListener implements DialogInterface.OnClickListener {
    final ProfileFragment profile;

    ProfileBlockConfirmListener(ProfileFragment profilesFragment) {
        this.profile = profilesFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int id) {
        this.profile.blockUserOnPublicProfile(this.profile.forumUser, true);
    }
}
