// Stand-in for the in-app billing helper library's Purchase: one bought in-app item.
package com.google.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Made by IabHelper when a test has made a purchase flow paid.
 */
public class Purchase {
    /** Play's purchaseState for a bought item. */
    static final int PURCHASE_STATE_PURCHASED = 0;

    private final String mOrderId;
    private final String mPackageName;
    private final String mSku;
    private final long mPurchaseTime;
    private final int mPurchaseState;
    private final String mDeveloperPayload;
    private final String mToken;

    /**
     * Built from fields, with the state always purchased; the library's Purchase parses the
     * store's JSON and signature instead.
     */
    Purchase(String orderId, String packageName, String sku, long purchaseTime,
             String developerPayload, String token) {
        mOrderId = orderId;
        mPackageName = packageName;
        mSku = sku;
        mPurchaseTime = purchaseTime;
        mPurchaseState = PURCHASE_STATE_PURCHASED;
        mDeveloperPayload = developerPayload;
        mToken = token;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        JSONObject o = new JSONObject();
        try {
            o.put("orderId", mOrderId);
            o.put("packageName", mPackageName);
            o.put("productId", mSku);
            o.put("purchaseTime", mPurchaseTime);
            o.put("purchaseState", mPurchaseState);
            o.put("developerPayload", mDeveloperPayload);
            o.put("purchaseToken", mToken);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The type is always inapp here; the library prints its item type and the original JSON.
        return "PurchaseInfo(type:inapp):" + o;
    }
}
