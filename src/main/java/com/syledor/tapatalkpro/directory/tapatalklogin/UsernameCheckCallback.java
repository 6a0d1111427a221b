/*
 * Handles the server reply to an UploadAvatarFragment username update. On success it stores the
 * chosen username in UserSession and moves on to submitAvatar. On failure it shows the error,
 * marks the username field, reports the result through UploadAvatarFragment.dispatchUsernameResult
 * and hides the progress dialog.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import com.syledor.tapatalkpro.api.ProfileUpdater;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.view.ValidateEditText.TextValidator;
import com.tapatalk.kontrolkalemicomforum.R;

class UsernameCheckCallback implements ProfileUpdater.UpdateListener {
    final UploadAvatarFragment forgetPasswordFragment;

    UsernameCheckCallback(UploadAvatarFragment fragment) {
        this.forgetPasswordFragment = fragment;
    }

    @Override
    public void onUpdated(ApiResponse response) {
        if (response != null && response.isStatusOk()) {
            UserSession.getInstance().putValue("username", forgetPasswordFragment.username);
            forgetPasswordFragment.submitAvatar();
        } else {
            if (response != null) {
                int code = response.getCode();
                String message;
                // Code 112 shows a fixed resource message instead of the server's description; a
                // null response shows no toast at all.
                if (code == 112)
                    message = forgetPasswordFragment.activity.getString(R.string.uploading_censorship_image_tip);
                else
                    message = response.getDescription();
                StringUtils.showToast(forgetPasswordFragment.activity, message);
            }
            // Only code 1124 marks the name as USERNAME_DUPLICATED. Every other failure, including
            // a null response, sets NAN on both the field and the dispatched result.
            if (response != null && response.getCode() == 1124) {
                forgetPasswordFragment.usernameEdit.setResult(TextValidator.Result.USERNAME_DUPLICATED);
                UploadAvatarFragment.dispatchUsernameResult(forgetPasswordFragment, TextValidator.Result.USERNAME_DUPLICATED, null);
            } else {
                forgetPasswordFragment.usernameEdit.setResult(TextValidator.Result.NAN);
                UploadAvatarFragment.dispatchUsernameResult(forgetPasswordFragment, TextValidator.Result.NAN, null);
            }
            // Progress is hidden only on failure; on success it is left to submitAvatar.
            forgetPasswordFragment.progressDialog.hideProgress();
        }
    }
}
