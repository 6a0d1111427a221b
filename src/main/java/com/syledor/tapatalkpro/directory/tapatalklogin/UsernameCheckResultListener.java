/*
 * Applies a username check result to the bind fragment. The edit text gets a duplicated or success
 * result, a matching validation icon and error tip, and then the fragment recomputes its submit
 * state.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import com.syledor.tapatalkpro.b.account.UsernameCheckClient;
import com.syledor.tapatalkpro.view.ValidateEditText.TextValidator;

class UsernameCheckResultListener implements UsernameCheckClient.UsernameCheckCallback {

    final BindTidFragment fragment;

    UsernameCheckResultListener(BindTidFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Boolean duplicated, String msg) {
        // duplicated is unboxed here, so the check client must pass a non-null value.
        if (duplicated) {
            fragment.usernameEditText.setResult(TextValidator.Result.USERNAME_DUPLICATED);
            fragment.setValidationIcon(fragment.usernameEditText, 2);
            fragment.showErrorTip(fragment.usernameEditText, TextValidator.Result.USERNAME_DUPLICATED, msg);
        } else {
            fragment.usernameEditText.setResult(TextValidator.Result.SUCCESS);
            fragment.setValidationIcon(fragment.usernameEditText, 1);
            fragment.showErrorTip(fragment.usernameEditText, TextValidator.Result.SUCCESS, "");
        }
        fragment.updateSubmitState();
    }
}
