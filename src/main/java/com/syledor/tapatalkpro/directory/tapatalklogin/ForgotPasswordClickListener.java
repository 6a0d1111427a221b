/*
 * Click handler that moves from the ObLoginFragment to ObForgetPasswordActivity, carrying over
 * what the user has typed.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.content.Intent;
import android.view.View;

import com.syledor.tapatalkpro.util.toolkit.TkUtils;

class ForgotPasswordClickListener implements View.OnClickListener {
    final ObLoginFragment fragment;

    ForgotPasswordClickListener(ObLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The keyboard tied to the password field is closed before the next screen starts.
        TkUtils.hideKeyboard(fragment.activity, fragment.passwordEditText);
        Intent i = new Intent(fragment.activity, ObForgetPasswordActivity.class);
        // The typed username, possibly empty, prefills the next screen; the onboarding-theme flag
        // is copied from the current activity's intent and defaults to false when absent.
        i.putExtra("def_username", fragment.usernameEditText.getText().toString());
        i.putExtra("tag_save_profile", fragment.isSaveProfile);
        i.putExtra("is_onboarding_theme", fragment.activity.getIntent().getBooleanExtra("is_onboarding_theme", false));
        fragment.activity.startActivity(i);
    }
}
