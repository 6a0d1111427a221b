/*
 * Reports RESULT_DISMISSED to the callback when the dialog is cancelled, for example by the back
 * key or a tap outside it; a null callback is skipped.
 */
package app.dialog;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

    final EmailDialogs.ResultCallback callback;
    DialogCancelListener(EmailDialogs.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (callback != null) {
            callback.onResult(EmailDialogs.RESULT_DISMISSED);
        }
    }
}
