/*
 * Parses one product-details JSON string into read-only fields that the getters return, and keeps
 * the raw JSON and an item type for toString. Every field is set once in the two-argument
 * constructor, and the one-argument form passes "inapp" as the item type.
 */
package com.google.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String mItemType;
    private final String mSku;
    private final String mType;
    private final String mPrice;
    private final long mPriceAmountMicros;
    private final String mPriceCurrencyCode;
    private final String mTitle;
    private final String mDescription;
    private final String mJson;
    private final Double mPriceValue;


    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this("inapp", jsonSkuDetails);
    }

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        mJson = jsonSkuDetails;
        // Malformed JSON throws JSONException here, but missing keys do not: optString gives ""
        // and optLong gives 0.
        JSONObject o = new JSONObject(mJson);
        mSku = o.optString("productId");
        mType = o.optString("type");
        mPrice = o.optString("price");
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
        // An amount of 1990000 micros becomes 1.99. If the key is missing, optDouble yields NaN,
        // so mPriceValue is NaN while mPriceAmountMicros is 0.
        mPriceValue = o.optDouble("price_amount_micros") / 1000000f;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPrice() {
        return mPrice;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getType() {
        return mType;
    }

    public Double getmPriceValue() {
        return mPriceValue;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson + "***mItemType:" + mItemType;
    }
}
