/*
 * Keeps purchases in a map keyed by each purchase's SKU. A second purchase of the same SKU
 * replaces the first, and an absent SKU gives null or false.
 */
package ir.melvono.baham.util;

import java.util.HashMap;
import java.util.Map;

/** The user's owned, unconsumed purchases, by SKU. */
public class Inventory {
    Map<String, Purchase> mPurchaseMap = new HashMap<>();

    Inventory() {
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }

    void erasePurchase(String sku) {
        mPurchaseMap.remove(sku);
    }
}
