/*
 * Handles the back action of an OnboardingWelcomeFragment.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final OnboardingWelcomeFragment owner;

    BackClickListener(OnboardingWelcomeFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        // Comparing from the literal tolerates a null dataFrom: only "data_from_ob" skips login,
        // and any other value, null included, finishes the activity.
        if ("data_from_ob".equals(owner.dataFrom)) {
            owner.skipLogin();
        } else {
            owner.activity.finish();
        }
    }
}
