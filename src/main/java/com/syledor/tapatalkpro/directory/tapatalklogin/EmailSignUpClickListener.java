/*
 * Click handler for the email sign-up choice on an OnboardingLoginFragment: it opens the avatar
 * upload step, then reports the choice to analytics.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.view.View;

import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.tracking.TapatalkTracker;

import java.util.HashMap;

class EmailSignUpClickListener implements View.OnClickListener {
    final OnboardingLoginFragment fragment;

    EmailSignUpClickListener(OnboardingLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openUploadAvatar();
        // The Sign Up event with AccountType Email is sent only when the session already reports a
        // Tapatalk ID login; otherwise nothing is tracked and a log line is written instead.
        if (UserSession.getInstance().isTapatalkIdLogin()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("AccountType", "Email");
            TapatalkTracker.getInstance().sendMap("Bound TTID View : Sign Up", map);
        } else {
            StringUtils.log("SignUp : FATAL ERROR Tapatalk Id Not Login");
        }
    }
}
