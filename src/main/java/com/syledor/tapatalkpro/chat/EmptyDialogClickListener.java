/*
 * Dialog click listener whose handler does nothing; the activity passed to the constructor is not
 * stored.
 */
package com.syledor.tapatalkpro.chat;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    EmptyDialogClickListener (ChatSearchUserActivity ac){

    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing..
    }
}
