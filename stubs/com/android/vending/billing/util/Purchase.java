// A stand-in for the Play in-app billing helper's Purchase: one owned product.
package com.android.vending.billing.util;

/**
 * An owned product: its sku, purchase token and the developer payload sent with the purchase.
 */
public class Purchase {

    private final String sku;
    private final String token;
    private final String payload;

    public Purchase(String sku, String token, String payload) {
        this.sku = sku;
        this.token = token;
        this.payload = payload;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getPayload() {
        return payload;
    }
}
