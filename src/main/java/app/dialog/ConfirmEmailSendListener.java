package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Confirm button: calls AppHelpers.resendConfirmationEmail for the activity, then reports result 1, which
 * promptConfirmEmailIfNeeded turns into a toast. A null callback is allowed.
 */
final class ConfirmEmailSendListener implements DialogInterface.OnClickListener {
    final Activity activity;

    final EmailDialogs.ResultCallback callback;
    ConfirmEmailSendListener(Activity activity, EmailDialogs.ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        androidx.core.app.AppHelpers.resendConfirmationEmail(activity);
        if (callback != null) {
            callback.onResult(1);
        }
    }
}
