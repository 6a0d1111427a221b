/*
 * Sends a tracking event when the upload fragment's username field gains focus. Losing focus sends
 * nothing, and the fragment passed in is not stored.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.view.View;

import com.syledor.tools.tracking.TapatalkTracker;

class UsernameFocusWatcher implements View.OnFocusChangeListener {
    UsernameFocusWatcher(UploadAvatarFragment fragment) {}

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            TapatalkTracker.getInstance().sendKeyValue("FB/G update view\uff1aAction", "ActionType", "Username");
        }
    }
}
