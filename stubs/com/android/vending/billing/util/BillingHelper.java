// A stand-in for the app's billing helper over the Play in-app billing helper: the same
// IabHelper without a billing service, with the listener types the VIP purchase code implements.
package com.android.vending.billing.util;

import android.content.Context;

/**
 * IabHelper with listeners that receive a BillingResult.
 */
public class BillingHelper extends IabHelper {

    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onInventoryQueried(BillingResult result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public BillingHelper(Context ctx, String base64PublicKey) {
        super(ctx, base64PublicKey);
    }
}
