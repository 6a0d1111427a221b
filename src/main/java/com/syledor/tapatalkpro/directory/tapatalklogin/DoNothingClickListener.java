/*
 * Click handler that starts Google sign-in on the held OnboardingLoginFragment each time its view
 * is tapped, ignoring which view was clicked.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.view.View;

class DoNothingClickListener implements View.OnClickListener {
    final OnboardingLoginFragment fragment;

    DoNothingClickListener(OnboardingLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startGoogleSignIn();
    }
}
