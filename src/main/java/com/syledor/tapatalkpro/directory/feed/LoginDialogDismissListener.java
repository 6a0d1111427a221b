/*
 * Any dismissal of its dialog sets the activity's forcedFlag back to false; it keeps no state
 * beyond the activity reference.
 */
package com.syledor.tapatalkpro.directory.feed;

import android.content.DialogInterface;

import app.base.BaseActivity;

final class LoginDialogDismissListener implements DialogInterface.OnDismissListener {
    LoginDialogDismissListener(BaseActivity activity) {
        this.activity = activity;
    }

    final BaseActivity activity;

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.forcedFlag = false;
    }
}
