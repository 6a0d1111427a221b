// A stand-in for the Play in-app billing helper (IabHelper): no billing service is reached, so
// setup fails, nothing is ever bought and every answer is unpaid.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Billing helper held by an activity. Every request answers at once through its listener with a
 * "billing unavailable" result, so callers take their not-purchased path.
 */
public class IabHelper {

    /** Response code of the billing service when billing is not available. */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    protected Context context;
    protected String signatureBase64;

    public IabHelper(Context ctx, String base64PublicKey) {
        this.context = ctx.getApplicationContext();
        this.signatureBase64 = base64PublicKey;
    }

    private static IabResult unavailable() {
        return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
    }

    /**
     * Setup never succeeds without a billing service.
     */
    public boolean isSetupDone() {
        return false;
    }

    /**
     * Every request answers at once, so none is ever pending.
     */
    public boolean isAsyncInProgress() {
        return false;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        if (listener != null) {
            listener.onIabSetupFinished(unavailable());
        }
    }

    public void startSetup(BillingHelper.OnSetupFinishedListener listener) {
        if (listener != null) {
            listener.onSetupFinished(new BillingResult(unavailable()));
        }
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        if (listener != null) {
            listener.onQueryInventoryFinished(unavailable(), null);
        }
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, BillingHelper.QueryInventoryFinishedListener listener) {
        if (listener != null) {
            listener.onInventoryQueried(new BillingResult(unavailable()), null);
        }
    }

    /**
     * No purchase screen can be shown; the listener gets the failure and no purchase.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   BillingHelper.OnPurchaseFinishedListener listener, String extraData) {
        if (listener != null) {
            listener.onPurchaseFinished(new BillingResult(unavailable()), null);
        }
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        if (listener != null) {
            listener.onConsumeFinished(purchase, unavailable());
        }
    }

    /**
     * Returns true when the result belonged to a purchase flow of this helper; none is ever
     * started, so every result is left to the caller.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Releases the helper; it must not be used afterwards.
     */
    public void dispose() {
        context = null;
    }
}
