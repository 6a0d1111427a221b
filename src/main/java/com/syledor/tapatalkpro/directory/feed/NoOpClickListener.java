/*
 * A click listener whose onClick ignores both the dialog and the pressed button.
 */
package com.syledor.tapatalkpro.directory.feed;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) { }
}
