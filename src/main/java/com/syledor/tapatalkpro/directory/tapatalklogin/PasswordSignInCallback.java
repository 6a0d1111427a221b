/*
 * Handles the Tapatalk ID sign-in result for an ObLoginFragment. On success it may mark an inner
 * login in preferences, then moves the fragment to onboarding and finishes the profile login with
 * false. On failure it only hides the fragment's progress view.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.content.SharedPreferences;

import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.PreferenceUtil;

class PasswordSignInCallback implements TapatalkIdSignHelper.SignInCallback {

    final ObLoginFragment fragment;

    PasswordSignInCallback(ObLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSignInResult(boolean success, ApiResponse errorResponse) {
        if (success) {
            SharedPreferences preferences = PreferenceUtil.getSharedPreferences(fragment.activity);
            SharedPreferences.Editor editor = preferences.edit();
            // The flag is written only when the stored handle is not "tapatalkId" (compared
            // without regard to case) and the activity is bound; the value saved under
            // notification_register is the isInnerLogin flag just set to true.
            if (!preferences.getString("handle", "").equalsIgnoreCase("tapatalkId") &&
                    fragment.activity.isBound) {
                fragment.activity.isInnerLogin = true;
                editor.putBoolean("notification_register", fragment.activity.isInnerLogin);
                editor.apply();
            }
            // This runs on every success, whether or not the preference was written.
            fragment.goToOnboarding();
            TapatalkIdSignHelper.finishProfileLogin(fragment.activity, false);
        } else {
            fragment.tapatalkIdLoginHelper.hideProgress();
        }
    }
}
