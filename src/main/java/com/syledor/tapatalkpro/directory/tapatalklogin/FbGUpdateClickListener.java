/*
 * Click listener that sends one tracking event per click, with ActionType set to Username.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.view.View;

import com.syledor.tools.tracking.TapatalkTracker;

class FbGUpdateClickListener implements View.OnClickListener {

    /**
     * The fragment argument is accepted but not stored.
     */
    FbGUpdateClickListener(UploadAvatarFragment fragment) {
    }

    @Override
    public void onClick(View v) {
        TapatalkTracker.getInstance().sendKeyValue("FB/G update view：Action", "ActionType", "Username");
    }

}
