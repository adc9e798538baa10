// Stand-in for the in-app billing helper library's Inventory: owned purchases and product details.
package com.google.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A snapshot made by IabHelper's queries.
 */
public class Inventory {
    private final List<Purchase> mPurchases;
    private final Map<String, SkuDetails> mSkuDetails;

    Inventory(List<Purchase> purchases, Map<String, SkuDetails> skuDetails) {
        mPurchases = new ArrayList<>(purchases);
        mSkuDetails = new HashMap<>(skuDetails);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(mPurchases);
    }

    /** Null when the query did not return details for the sku. */
    public SkuDetails getSkuDetails(String sku) {
        return mSkuDetails.get(sku);
    }
}
