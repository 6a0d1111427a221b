/*
 * Holds its fragment strongly for as long as the view keeps the listener; the clicked view itself
 * is never used.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.view.View;

/**
 * Forwards every click to the owner's submitAvatar.
 */
class AvatarUploadClickListener implements View.OnClickListener {

    final UploadAvatarFragment owner;

    AvatarUploadClickListener(UploadAvatarFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        owner.submitAvatar();
    }
}
