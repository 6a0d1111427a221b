/*
 * Handles the dialog's confirm click: it dismisses the dialog, deletes the thread through
 * ChatManager, and finishes the activity with RESULT_FIRST_USER, so the caller's result differs
 * from an ordinary close.
 */
package com.syledor.tapatalkpro.chat;

import android.app.Activity;
import android.content.DialogInterface;

class ExitConfirmListener implements DialogInterface.OnClickListener {
    final ChatRoomActivity owner;

    ExitConfirmListener(ChatRoomActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ChatManager.getInstance().deleteThread(owner.thread, true);
        owner.activity.setResult(Activity.RESULT_FIRST_USER);
        owner.activity.finish();
    }
}
