/*
 * Closes the dialog when its button is tapped; the listener passed to the constructor is neither
 * stored nor used.
 */
package com.syledor.tapatalkpro.activity.vip;

import android.content.DialogInterface;

class RestoreDismissListener implements DialogInterface.OnClickListener {
    RestoreDismissListener(VipPurchaseManager.QueryInventoryListener restoreListener) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
