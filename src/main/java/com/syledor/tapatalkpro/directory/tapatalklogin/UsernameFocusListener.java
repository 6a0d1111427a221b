/*
 * Sends a tracking event when the bind fragment's username field gains focus. Losing focus sends
 * nothing, and the fragment argument is not kept.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.view.View;

import com.syledor.tools.tracking.TapatalkTracker;

class UsernameFocusListener implements View.OnFocusChangeListener {
    UsernameFocusListener(BindTidFragment fragment) {}

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            TapatalkTracker.getInstance().sendKeyValue("FB/G update view\uff1aAction", "ActionType", "Username");
        }
    }
}
