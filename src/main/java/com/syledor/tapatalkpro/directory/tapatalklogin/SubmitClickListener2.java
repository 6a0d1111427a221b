package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.view.View;

/**
 * Forwards every click to the owner's submitAvatar.
 */
class SubmitClickListener2 implements View.OnClickListener {

    final UploadAvatarFragment owner;

    SubmitClickListener2(UploadAvatarFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        owner.submitAvatar();
    }
}
