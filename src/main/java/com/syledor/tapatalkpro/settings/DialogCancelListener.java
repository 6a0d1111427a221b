/*
 * Dismisses whichever dialog it is attached to, for any button index, and keeps no state.
 */
package com.syledor.tapatalkpro.settings;

import android.content.DialogInterface;

/**
 * Closes the dialog.
 */
class DialogCancelListener implements DialogInterface.OnClickListener {
    DialogCancelListener(TapatalkAccountSettingsActivity owner) {
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
