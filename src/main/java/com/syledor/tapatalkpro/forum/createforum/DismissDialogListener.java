/*
 * Dialog button listener that only dismisses the dialog; the activity passed in is not kept.
 */
package com.syledor.tapatalkpro.forum.createforum;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

    DismissDialogListener(ManageGroupActivity activity) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
