/*
 * Forwards a tap on the avatar image to the upload fragment's openGallery, which shows the current
 * avatar URL in a gallery screen.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.view.View;

class GalleryClickListener implements View.OnClickListener {
    final UploadAvatarFragment fragment;

    GalleryClickListener(UploadAvatarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openGallery();
    }
}
