/*
 * Forwards a tap on the camera button to the upload fragment's showAvatarOptions, which tracks the
 * tap and opens the picture source chooser.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.view.View;

class AvatarOptionsClickListener implements View.OnClickListener {
    final UploadAvatarFragment fragment;

    AvatarOptionsClickListener(UploadAvatarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showAvatarOptions();
    }
}
