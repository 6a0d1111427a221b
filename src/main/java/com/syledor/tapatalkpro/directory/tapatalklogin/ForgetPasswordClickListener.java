/*
 * Click listener that passes a click on its view to ObForgetPasswordActivity.resetPassword,
 * handing over the activity it was built with.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.view.View;

class ForgetPasswordClickListener implements View.OnClickListener {
    final ObForgetPasswordActivity activity;

    ForgetPasswordClickListener(ObForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ObForgetPasswordActivity.resetPassword(activity);
    }
}
