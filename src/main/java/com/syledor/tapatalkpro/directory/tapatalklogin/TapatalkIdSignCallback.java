/*
 * Sign-in callback for an OnboardingLoginFragment.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;
import com.syledor.tapatalkpro.net.ApiResponse;

class TapatalkIdSignCallback implements TapatalkIdSignHelper.SignInCallback {

    final OnboardingLoginFragment owner;

    TapatalkIdSignCallback(OnboardingLoginFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onSignInResult(boolean isSuccess, ApiResponse response) {
        // The progress indicator is hidden whatever the outcome. Only success finishes onboarding,
        // and on failure the response is not read.
        owner.tapatalkIdHelper.hideProgress();
        if (isSuccess) {
            owner.finishOnboarding();
        }
    }
}
