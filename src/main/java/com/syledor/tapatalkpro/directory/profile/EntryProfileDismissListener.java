/*
 * Dialog button handler that closes its dialog and then tells the fragment's activity that the
 * dialog was confirmed.
 */
package com.syledor.tapatalkpro.directory.profile;

import android.content.DialogInterface;

class EntryProfileDismissListener implements DialogInterface.OnClickListener {

    final EntryProfileFragment fragment;

    EntryProfileDismissListener(EntryProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.activity.onDialogConfirmed();
    }

}
