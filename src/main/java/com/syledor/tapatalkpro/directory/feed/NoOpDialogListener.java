/*
 * Dialog button listener that does nothing; the button press simply lets the dialog close.
 */
package com.syledor.tapatalkpro.directory.feed;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
    NoOpDialogListener(FeedCardController controller) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
