/*
 * Neutral-button handler for the confirm-email dialog. It opens UpdateTTIDPwdEmailActivity,
 * passing 3, and reports nothing to the callback it holds.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.syledor.tapatalkpro.settings.UpdateTTIDPwdEmailActivity;

final class ConfirmEmailChangeListener implements DialogInterface.OnClickListener {
    final Activity activity;

    final EmailDialogs.ResultCallback callback;

    ConfirmEmailChangeListener(Activity activity, EmailDialogs.ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        UpdateTTIDPwdEmailActivity.launch(activity, 3);
    }
}
