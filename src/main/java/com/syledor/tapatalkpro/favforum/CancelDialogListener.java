/*
 * Negative-button handler for the login prompt; it only dismisses the dialog and leaves the screen
 * open.
 */
package com.syledor.tapatalkpro.favforum;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

    CancelDialogListener(ProfileFollowFragment fragment) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
