/*
 * Handles the end of a sign-in started from the bind fragment. It hides the progress dialog and
 * records the outcome; on success it also hides the keyboard and finishes the profile login.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignUtil;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;

class SignInResultListener implements TapatalkIdSignHelper.SignInCallback {

    final BindTidFragment fragment;
    final TapatalkIdSignUtil progressDialog;

    SignInResultListener(BindTidFragment fragment, TapatalkIdSignUtil progressDialog) {
        this.fragment = fragment;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onSignInResult(boolean success, ApiResponse result) {
        // The dialog is hidden before the branch, so it closes on failure as well as on success.
        progressDialog.hideProgress();
        fragment.trackSignInResult(success, result);

        if (success) {
            TkUtils.hideKeyboard(fragment.activity, fragment.usernameEditText);
            TapatalkIdSignHelper.finishProfileLogin(fragment.activity, false);
        }
    }
}
