/*
 * Focus listener that normalizes the username text of an OnboardingLoginFragment.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.view.View;

import com.syledor.tapatalkpro.util.StringUtils;

class ClearEmptyTextOnFocusListener implements View.OnFocusChangeListener {

    final OnboardingLoginFragment owner;

    ClearEmptyTextOnFocusListener(OnboardingLoginFragment onboardingLoginFragment) {
        owner = onboardingLoginFragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs on both gaining and losing focus. Whenever StringUtils.isEmpty counts the text as
        // empty, the text is replaced with the empty string.
        if (StringUtils.isEmpty(owner.usernameEdit.getText().toString())) {
            owner.usernameEdit.setText("");
        }
    }
}
