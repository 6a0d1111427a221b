/*
 * Callback for an email or username check made for one AutoValidateEditText; it feeds the result
 * back to the OnboardingLoginFragment.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import com.syledor.tapatalkpro.b.account.EmailCheckClient;
import com.syledor.tapatalkpro.view.ValidateEditText.AutoValidateEditText;

class ValidatedInputListener implements EmailCheckClient.EmailCheckCallback {
    final OnboardingLoginFragment fragment;
    final AutoValidateEditText editText;

    ValidatedInputListener(OnboardingLoginFragment fragment, AutoValidateEditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public void onResult(Boolean exist, boolean isUsername, String resultString, String entry) {
        // The entry is stored as the username before onEmailChecked runs, so that method already
        // sees it; email checks leave the stored username unchanged.
        if (isUsername) {
            fragment.username = entry;
        }
        fragment.onEmailChecked(exist, resultString, editText);
    }

}
