/*
 * Click listener that starts Facebook login on the owning OnboardingWelcomeFragment at every
 * click.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.view.View;

class UpdateClickListener implements View.OnClickListener {

    final OnboardingWelcomeFragment owner;

    UpdateClickListener(OnboardingWelcomeFragment onboardingWelcomeFragment) {
        owner = onboardingWelcomeFragment;
    }

    @Override
    public void onClick(View v) {
        owner.loginWithFacebook();
    }
}
