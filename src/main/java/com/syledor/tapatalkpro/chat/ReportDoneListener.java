/*
 * Shows the reported toast, using the message dialog's context, once the flag-message request
 * returns.
 */
package com.syledor.tapatalkpro.chat;

import android.widget.Toast;

import com.syledor.tapatalkpro.chat.api.SuccessFlagCheck;
import com.tapatalk.kontrolkalemicomforum.R;

class ReportDoneListener implements SuccessFlagCheck.SuccessFlagCheckCallback {
    final ChatMessageDialog messageDialog;

    ReportDoneListener(ChatMessageDialog messageDialog) {
        this.messageDialog = messageDialog;
    }

    /**
     * The "reported" toast is shown whatever value success has.
     */
    @Override
    public void onSuccess(boolean success) {
        // The context is read from the dialog when the callback fires, not when the listener is
        // built.
        Toast.makeText(this.messageDialog.context, this.messageDialog.context.getResources().getString(R.string.reported), Toast.LENGTH_LONG).show();
    }
}
