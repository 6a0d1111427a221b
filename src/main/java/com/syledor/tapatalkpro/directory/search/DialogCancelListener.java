package com.syledor.tapatalkpro.directory.search;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Cancel button of a dialog: closes the dialog and nothing else.
 */
class DialogCancelListener implements DialogInterface.OnClickListener {
    final Activity activity;

    DialogCancelListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
