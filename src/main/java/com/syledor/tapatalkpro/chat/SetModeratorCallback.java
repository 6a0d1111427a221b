/*
 * Reports the result of a promote-to-moderator request with a long toast: promoted on success,
 * set-moderator-failed otherwise. It uses the message dialog's context.
 */
package com.syledor.tapatalkpro.chat;

import android.widget.Toast;

import com.syledor.tapatalkpro.chat.api.BoolRequestHelper;
import com.tapatalk.kontrolkalemicomforum.R;

class SetModeratorCallback implements BoolRequestHelper.BoolCallback {
    final ChatMessageDialog messageDialog;

    SetModeratorCallback(ChatMessageDialog messageDialog) {
        this.messageDialog = messageDialog;
    }

    @Override
    public void onResult(boolean success) {
        if (success) {
            // The context is read from the dialog when the result arrives.
            Toast.makeText(this.messageDialog.context, R.string.promoted, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this.messageDialog.context, R.string.set_moderator_failed, Toast.LENGTH_LONG).show();
        }
    }
}
