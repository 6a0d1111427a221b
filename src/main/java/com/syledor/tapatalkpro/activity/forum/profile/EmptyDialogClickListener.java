package com.syledor.tapatalkpro.activity.forum.profile;

import android.content.DialogInterface;

/**
 * Dialog button listener that does nothing when clicked.
 */
class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * The fragment argument is not kept.
     */
    EmptyDialogClickListener(PublicProfilesFragment publicProfilesFragment) {
    }

    /**
     * Clicking takes no action; dismissal is left to the dialog.
     */
    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
