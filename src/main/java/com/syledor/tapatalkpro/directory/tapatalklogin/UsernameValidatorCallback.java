/*
 * Relays each validation result from the username edit text to the upload fragment, which shows or
 * hides the error tip and enables or disables submit.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import com.syledor.tapatalkpro.view.ValidateEditText.AutoValidateEditText;
import com.syledor.tapatalkpro.view.ValidateEditText.TextValidator;

class UsernameValidatorCallback implements AutoValidateEditText.ValidationListener {
    final UploadAvatarFragment fragment;

    UsernameValidatorCallback(UploadAvatarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onValidated(final AutoValidateEditText editText, final TextValidator.Result result, final boolean byManual) {
        // The edit text and the byManual flag are not used, and no tip text is passed on.
        UploadAvatarFragment.dispatchUsernameResult(fragment, result, null);
    }
}
