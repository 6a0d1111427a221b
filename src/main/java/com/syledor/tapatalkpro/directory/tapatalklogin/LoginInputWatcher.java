/*
 * Keeps the login button of an ObLoginFragment enabled only while both its username and password
 * fields hold text, checking again on each text change.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.text.Editable;
import android.text.TextWatcher;

class LoginInputWatcher implements TextWatcher {

    final ObLoginFragment fragment;

    LoginInputWatcher(ObLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only length counts here, so one character in each field is enough to enable the button;
        // the before and after callbacks do nothing.
        fragment.beginButton.setEnabled(fragment.usernameEditText.length() > 0 && fragment.passwordEditText.length() > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
