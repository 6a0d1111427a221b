/*
 * Click listener that starts Google login on the owning OnboardingWelcomeFragment at every click.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.view.View;

class ShowPasswordClickListener implements View.OnClickListener {

    final OnboardingWelcomeFragment owner;

    ShowPasswordClickListener(OnboardingWelcomeFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        owner.loginWithGoogle();
    }
}
