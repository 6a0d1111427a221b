/*
 * Finishes the given activity when the dialog button is pressed; startByoFlow attaches it to the
 * non-cancelable access-denied dialog.
 */
package com.syledor.tapatalkpro.byo;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishDialogListener implements DialogInterface.OnClickListener {
    final Activity activity;

    FinishDialogListener(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        activity.finish();
    }
}
