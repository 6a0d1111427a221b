/*
 * Callback that receives the server response to a forum request and passes it, together with the
 * stored activity, to ObForgetPasswordActivity.onResetPasswordResult for handling.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.net.ApiResponse;

class ForgetPasswordResultCallback implements ForumOpener.ForumCallback {
    final ObForgetPasswordActivity activity;

    ForgetPasswordResultCallback(ObForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(ApiResponse response) {
        ObForgetPasswordActivity.onResetPasswordResult(activity, response);
    }
}
