/*
 * Handles a pick from the email options list by opening the update screen or resending
 * confirmation.
 */
package com.syledor.tapatalkpro.settings;

import android.content.DialogInterface;

import androidx.core.app.AppHelpers;

/**
 * The email options (R.array.email_operation): 0 changes the email, 1 sends the confirmation
 * email again.
 */
class EmailOperationListener implements DialogInterface.OnClickListener {
    final TapatalkAccountSettingsActivity owner;

    EmailOperationListener(TapatalkAccountSettingsActivity owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            // View type 3 is the one SaveClickListener turns into an email submit.
            UpdateTTIDPwdEmailActivity.launch(owner, 3);
        } else if (which == 1) {
            AppHelpers.resendConfirmationEmail(owner);
        }
        // Runs for every index, including ones other than 0 and 1.
        dialog.dismiss();
    }
}
