/*
 * Clears the activity's forcedFlag whenever the dialog is dismissed, by any route, so the flag
 * resets even without a button press.
 */
package com.syledor.tapatalkpro.directory.feed;

import android.content.DialogInterface;

import app.base.BaseActivity;

final class ForumDialogDismissListener implements DialogInterface.OnDismissListener {
    ForumDialogDismissListener(BaseActivity activity) {
        this.activity = activity;
    }

    final BaseActivity activity;

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.forcedFlag = false;
    }
}
