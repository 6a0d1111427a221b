/*
 * Passes the invite dialog's not-now button, with the clicked dialog, to the listener's onCancel.
 * Nothing happens when show stored no listener.
 */
package com.syledor.tapatalkpro.chat;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener {
    final ChatInviteDialog dialog;

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (dialog.listener != null) {
            dialog.listener.onCancel(dialogInterface);
        }
    }

    NegativeClickListener(ChatInviteDialog chatinvitedialog) {
        super();
        dialog = chatinvitedialog;
    }
}
