// Stand-in for the Kochava tracker's EventParameters: the fields of one standard event.
package com.kochava.android.tracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each setter stores its value in one JSON object under a fixed key, and a JSON error becomes an
 * IllegalArgumentException naming the field.
 */
public class EventParameters {
    private final EventType mType;
    private final JSONObject mFields = new JSONObject();

    public EventParameters(EventType type) {
        mType = type;
    }

    EventType getType() {
        return mType;
    }

    public void userId(String userId) {
        put("user_id", userId);
    }

    public void currency(String currency) {
        put("currency", currency);
    }

    public void price(float price) {
        put("price", price);
    }

    public void orderId(String orderId) {
        put("order_id", orderId);
    }

    public void receiptId(String receiptId) {
        put("receipt_id", receiptId);
    }

    public void referralFrom(String referralFrom) {
        put("referral_from", referralFrom);
    }

    private void put(String name, Object value) {
        try {
            mFields.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(name + ": " + e.getMessage(), e);
        }
    }

    /** The fields as JSON text. */
    @Override
    public String toString() {
        return mFields.toString();
    }
}
