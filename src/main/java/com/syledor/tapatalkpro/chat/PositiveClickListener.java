package com.syledor.tapatalkpro.chat;

import android.content.DialogInterface;

/**
 * Forwards the invite button to the listener stored by show. It is ignored when that listener is
 * null.
 */
class PositiveClickListener implements DialogInterface.OnClickListener {
    final ChatInviteDialog dialog;

    @Override
    public void onClick(DialogInterface dialog, int i) {
        if (this.dialog.listener != null) {
            this.dialog.listener.onInvite(dialog);
        }
    }

    PositiveClickListener(ChatInviteDialog chatinvitedialog) {
        dialog = chatinvitedialog;
    }
}
