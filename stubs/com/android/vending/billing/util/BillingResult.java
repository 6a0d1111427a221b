// A stand-in for the app's billing result over the Play in-app billing helper's IabResult.
package com.android.vending.billing.util;

/**
 * Outcome of a billing request, as given to BillingHelper listeners.
 */
public class BillingResult {

    private final IabResult result;

    public BillingResult(IabResult result) {
        this.result = result;
    }

    public boolean isSuccess() {
        return result.isSuccess();
    }
}
