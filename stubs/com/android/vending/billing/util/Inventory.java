// A stand-in for the Play in-app billing helper's Inventory: the products the user owns.
package com.android.vending.billing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Owned products by sku.
 */
public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<>();

    /**
     * Null when the sku is not owned.
     */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    /**
     * Records an owned product. The stand-in helper never calls it, so inventories stay empty.
     */
    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
