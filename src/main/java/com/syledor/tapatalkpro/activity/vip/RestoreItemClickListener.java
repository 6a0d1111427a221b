/*
 * Handles a tap on one entry of the restore list, where more than one VIP purchase was found. If
 * the decrypted payload of the chosen purchase names the current user, it shows a progress message
 * and asks the manager to validate that purchase. Otherwise it shows a dialog naming the account
 * that owns the purchase.
 */
package com.syledor.tapatalkpro.activity.vip;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.base.BaseActivity;
import com.android.vending.billing.util.Purchase;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.util.StringCipher;
import com.syledor.tools.DebugLog;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;

class RestoreItemClickListener implements DialogInterface.OnClickListener {
    final ArrayList listPurchase;
    final BaseActivity activity;
    final VipPurchaseManager.QueryInventoryListener restoreListener;

    RestoreItemClickListener(VipPurchaseManager.QueryInventoryListener restoreListener, ArrayList listPurchase, BaseActivity activity) {
        this.restoreListener = restoreListener;
        this.listPurchase = listPurchase;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The tapped position indexes listPurchase directly, so the list must be in the same order
        // as the dialog's item labels.
        String payload = ((Purchase) listPurchase.get(which)).getPayload();
        StringCipher cipher = new StringCipher();
        cipher.setKey("YOUR_CIPHER_KEY");
        String decryptPayload = cipher.decrypt(payload);
        UserSession userSession = UserSession.current();
        // Accepts either "id-username" or the bare id. For example, user 42 named bob matches
        // "42-bob" or "42".
        boolean success = (userSession.getUserId() + "-" + userSession.getUsername()).equals(decryptPayload) ||
                String.valueOf(userSession.getUserId()).equals(decryptPayload);
        if (success) {
            activity.showProgress(activity.getString(R.string.validating));
            // The manager is reached through the query listener's weak reference, so get() is
            // assumed to be non-null here. Passing true for showErrors means a failed validation
            // shows a toast instead of starting a new purchase.
            restoreListener.activityRef.get().validatePurchase(((Purchase) listPurchase.get(which)), true, ((Purchase) listPurchase.get(which)).getSku());
        } else {
            // Only a payload that splits into exactly two parts loses its suffix. "17-alice" gives
            // "17", while "17-a-b" is shown whole.
            String []info = decryptPayload.split("-");
            String tid = decryptPayload;
            if (info.length == 2) {
                tid = info[0];
            }

            DebugLog.log("VIP-Tracking", "restore others's purchase");
            DebugLog.log("VIP-Tracking", "restore self's tid: " + UserSession.current().getUserId());
            DebugLog.log("VIP-Tracking", "restore others's tid: " + tid);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(activity.getString(R.string.not_own_purchase_tip, tid));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }
}
