/*
 * Dialog button listener that does nothing and ignores the activity passed in.
 */
package com.syledor.tapatalkpro.chat;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    NoOpClickListener(ChatRoomActivity chatRoomActivity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
