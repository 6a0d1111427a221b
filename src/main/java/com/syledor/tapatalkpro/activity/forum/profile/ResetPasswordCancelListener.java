package com.syledor.tapatalkpro.activity.forum.profile;

import android.content.DialogInterface;

/**
 * Cancel on the new-password dialog: the reset is given up and the screen closes.
 */
class ResetPasswordCancelListener implements DialogInterface.OnClickListener {
    final ForgetPasswordFragment fragment;

    ResetPasswordCancelListener(ForgetPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.activity.finish();
    }
}
