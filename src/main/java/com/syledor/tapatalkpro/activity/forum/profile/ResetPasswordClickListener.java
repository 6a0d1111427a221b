/*
 * Routes the reset button's click to ForgetPasswordFragment.sendPasswordReset, which validates the
 * username and sends the request.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.view.View;

class ResetPasswordClickListener implements View.OnClickListener {
    final ForgetPasswordFragment fragment;

    ResetPasswordClickListener(ForgetPasswordFragment fragment) {
        this.fragment = fragment;

    }

    @Override
    public void onClick(View view) {
        fragment.sendPasswordReset();
    }
}
