/*
 * Handles a tap on the avatar in the bind fragment. It sends a tracking event, then opens the
 * camera-or-gallery chooser only when the camera permission check passes.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.view.View;

import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.tracking.TapatalkTracker;
import com.syledor.tools.upload.UploadDialogs;

class AvatarClickListener implements View.OnClickListener {
    final BindTidFragment fragment;

    AvatarClickListener(BindTidFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        TapatalkTracker.getInstance().sendKeyValue("FB/G update view\uff1aAction", "ActionType", "Avatar");
        // A false result ends the tap here, so the chooser is not shown from this listener.
        if (!StringUtils.checkCameraPermission(fragment.activity, fragment)) return;
        UploadDialogs.buildCameraGalleryDialog(fragment.activity, fragment).show();
    }
}
