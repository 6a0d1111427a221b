/*
 * Dialog button handler whose click only closes the dialog it belongs to; the fragment uses it for
 * its no-permission alert.
 */
package com.syledor.tapatalkpro.favforum;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    DismissClickListener(FavForumFragment favForumFragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
