/*
 * Dialog button listener that dismisses the dialog on any click; it does not keep the activity
 * argument.
 */
package com.syledor.tapatalkpro.chat;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    DismissDialogListener(ChatRoomActivity Ac ) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
