/*
 * Dialog button handler that dismisses the dialog the button belongs to and does nothing else.
 */
package com.syledor.tapatalkpro.chat;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    DismissClickListener() {
    }
}
