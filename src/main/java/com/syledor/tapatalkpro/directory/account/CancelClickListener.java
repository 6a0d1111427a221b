/*
 * Dialog button handler that cancels the dialog it was clicked in, whatever button index arrives.
 */
package com.syledor.tapatalkpro.directory.account;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    CancelClickListener(FollowingGroupsFragment owner) {
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
