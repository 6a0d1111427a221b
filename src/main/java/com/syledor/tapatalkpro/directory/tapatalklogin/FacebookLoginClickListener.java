/*
 * Click handler for the Facebook button of an ObLoginFragment: it writes a debug trace, starts
 * Facebook login through the fragment's login helper, then records a log-in event.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tools.DebugLog;
import com.syledor.tools.tracking.TapatalkTracker;

import java.util.HashMap;

class FacebookLoginClickListener implements View.OnClickListener {
    final ObLoginFragment fragment;

    FacebookLoginClickListener(ObLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        DebugLog.log("track_account", "Login - FBBtn");
        fragment.tapatalkIdLoginHelper.startFacebookLogin((Fragment)null);
        // The session is read right after the login is started, so the Log In event with
        // AccountType Facebook goes out only if a Tapatalk ID login was already in place at that
        // moment.
        if (UserSession.getInstance().isTapatalkIdLogin()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("AccountType", "Facebook");
            TapatalkTracker.getInstance().sendMap("Bound TTID View : Log In", map);
        }
    }
}
