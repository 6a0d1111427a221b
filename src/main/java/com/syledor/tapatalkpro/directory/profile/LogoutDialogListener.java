/*
 * Dismisses the dialog first and then asks the fragment's activity to log out, for whichever
 * button this listener is attached to.
 */
package com.syledor.tapatalkpro.directory.profile;

import android.content.DialogInterface;

class LogoutDialogListener implements DialogInterface.OnClickListener {
    final EntryProfileFragment fragment;

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        fragment.activity.logout();
    }
    LogoutDialogListener(EntryProfileFragment infragment) {
        fragment = infragment;
    }
}
