/*
 * Sends a tracking event each time the bind fragment's username field is tapped; the fragment
 * argument is not kept.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.view.View;

import com.syledor.tools.tracking.TapatalkTracker;

class UsernameClickListener implements View.OnClickListener {
    UsernameClickListener(BindTidFragment fragment) {}

    @Override
    public void onClick(View v) {
        TapatalkTracker.getInstance().sendKeyValue("FB/G update view\uff1aAction", "ActionType", "username");
    }
}
