/*
 * Click listener that does nothing; its constructor ignores the handler it is given.
 */
package com.syledor.tapatalkpro.notification;

import android.content.DialogInterface;

class NoopDialogClickListener implements DialogInterface.OnClickListener {
    NoopDialogClickListener(final NotificationHandler handler) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
