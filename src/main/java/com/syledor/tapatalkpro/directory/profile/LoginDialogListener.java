/*
 * Whichever dialog button it is attached to, starts the join screen from the fragment's activity
 * with source tag data_from_entry_profile, ignoring the button index.
 */
package com.syledor.tapatalkpro.directory.profile;

import android.content.DialogInterface;

import com.syledor.tapatalkpro.directory.tapatalklogin.ObJoinActivity;

class LoginDialogListener implements DialogInterface.OnClickListener {
    final EntryProfileFragment fragment;

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        ObJoinActivity.startJoin(fragment.activity, "data_from_entry_profile", null);
    }

    LoginDialogListener(EntryProfileFragment infragment) {
        fragment = infragment;
    }
}
