package com.syledor.tapatalkpro.directory.feed;

import android.content.DialogInterface;

import app.base.BaseActivity;

final class DialogMessageClickListener implements DialogInterface.OnClickListener {
    DialogMessageClickListener(BaseActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    final BaseActivity activity;
    final String message;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // forcedFlag is cleared before the message goes to AppHelpers.openUrl, and the dialog is dismissed
        // last.
        activity.forcedFlag = false;
        androidx.core.app.AppHelpers.openUrl(activity, message);

        dialog.dismiss();
    }
}
