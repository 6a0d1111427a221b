/*
 * Receives the result of a sign-in started from OnboardingWelcomeFragment and works only through
 * that fragment's package-visible members. The ApiResponse is never read, so a failed sign-in
 * shows no message from this class.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;
import com.syledor.tapatalkpro.net.ApiResponse;

class OnboardingWelcomeSignInListener implements TapatalkIdSignHelper.SignInCallback {

    final OnboardingWelcomeFragment owner;

    OnboardingWelcomeSignInListener(OnboardingWelcomeFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onSignInResult(boolean isSuccess, ApiResponse response) {
        // Progress is hidden for both outcomes; only success calls doNothing and then finishLogin.
        owner.signHelper.hideProgress();
        if (isSuccess) {
            owner.doNothing();
            owner.onSignInFinished();
        }
    }
}
