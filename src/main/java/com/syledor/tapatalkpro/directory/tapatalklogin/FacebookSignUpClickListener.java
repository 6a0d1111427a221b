/*
 * Click handler for the Facebook sign-up choice on an OnboardingLoginFragment: it starts Facebook
 * login through the fragment's Tapatalk ID helper.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tools.tracking.TapatalkTracker;

import java.util.HashMap;

class FacebookSignUpClickListener implements View.OnClickListener {
    final OnboardingLoginFragment fragment;

    FacebookSignUpClickListener(OnboardingLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.tapatalkIdHelper.startFacebookLogin((Fragment)null);
        // As in the log-in handler, the Sign Up event with AccountType Facebook is sent only when
        // the session already reports a Tapatalk ID login.
        if (UserSession.getInstance().isTapatalkIdLogin()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("AccountType", "Facebook");
            TapatalkTracker.getInstance().sendMap("Bound TTID View : Sign Up", map);
        }
    }
}
