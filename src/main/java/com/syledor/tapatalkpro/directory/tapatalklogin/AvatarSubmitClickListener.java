package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.view.View;

/**
 * Submit button of UploadAvatarFragment: checks or updates the username, then sends the profile.
 */
class AvatarSubmitClickListener implements View.OnClickListener {
    final UploadAvatarFragment fragment;

    AvatarSubmitClickListener(UploadAvatarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        UploadAvatarFragment.submit(fragment);
    }
}
