/*
 * Receives the outcome of a Tapatalk ID sign-in started from an ObLoginFragment.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;
import com.syledor.tapatalkpro.net.ApiResponse;

class SignInResultCallback implements TapatalkIdSignHelper.SignInCallback {
    final ObLoginFragment fragment;

    SignInResultCallback(ObLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSignInResult(boolean isSuccess, ApiResponse errorMsg) {
        // On success onboarding is opened before the profile login is finished; on failure only
        // the login helper's progress indicator is hidden.
        if (isSuccess) {
            fragment.goToOnboarding();
            TapatalkIdSignHelper.finishProfileLogin(fragment.activity, false);
        } else {
            fragment.tapatalkIdLoginHelper.hideProgress();
        }
    }
}
