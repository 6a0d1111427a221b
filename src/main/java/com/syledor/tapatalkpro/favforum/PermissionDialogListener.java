/*
 * Button handler for the no-permission message dialog; it closes the dialog and nothing more.
 */
package com.syledor.tapatalkpro.favforum;

import android.content.DialogInterface;

class PermissionDialogListener implements DialogInterface.OnClickListener {
    PermissionDialogListener(ProfileFollowFragment fragment) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
