/*
 * Closes the dialog when clicked, and does nothing else; the fragment argument is ignored.
 */
package com.syledor.tapatalkpro.inbox;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    DismissClickListener(InboxFragment fragment) {
    }

    public void onClick(final DialogInterface dialogInterface, final int which) {
        dialogInterface.dismiss();
    }
}
