// Stand-in for the in-app billing helper library's IabHelper: Google Play in-app billing.
package com.google.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Setup always succeeds. The store is unpaid: a purchase flow ends in a failed result, unless a
 * test called payNextPurchase first. Then that one flow succeeds with a Purchase for the sku and
 * the developer payload, the sku's details carry the test's price, and the purchase stays owned
 * (for the whole process, as the store keeps it for the account) until it is consumed.
 * Asynchronous answers are posted to the main thread; one asynchronous operation runs at a time.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_NOT_SET_UP = -1000;

    private static final String TAG = "IabHelper";

    private static final List<Purchase> sOwnedPurchases = new ArrayList<>();
    private static final Map<String, SkuDetails> sSkuDetails = new HashMap<>();
    private static boolean sNextPurchasePaid;
    private static long sNextPriceAmountMicros;
    private static String sNextPriceCurrencyCode;

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    private boolean mSetupDone;
    // Name of the asynchronous operation in progress, null when none is.
    private String mAsyncOperation;

    /**
     * Tests only: makes the next purchase flow paid, at this price (1990000 micros is 1.99).
     */
    public static synchronized void payNextPurchase(long priceAmountMicros, String priceCurrencyCode) {
        sNextPurchasePaid = true;
        sNextPriceAmountMicros = priceAmountMicros;
        sNextPriceCurrencyCode = priceCurrencyCode;
    }

    /**
     * Purchases here carry no signature, so neither the context nor the public key is needed.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mSetupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public Inventory queryInventory() throws IabException {
        return queryInventory(false, null, null);
    }

    /**
     * With querySkuDetails, the details known for the owned skus and for moreItemSkus. The store
     * sells no subscriptions, so moreSubsSkus finds nothing.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus)
            throws IabException {
        if (!mSetupDone) {
            throw new IabException(IABHELPER_NOT_SET_UP, "In-app billing is not set up.");
        }
        synchronized (IabHelper.class) {
            Map<String, SkuDetails> details = new HashMap<>();
            if (querySkuDetails) {
                List<String> skus = new ArrayList<>();
                for (Purchase purchase : sOwnedPurchases) {
                    skus.add(purchase.getSku());
                }
                if (moreItemSkus != null) {
                    skus.addAll(moreItemSkus);
                }
                for (String sku : skus) {
                    if (sSkuDetails.containsKey(sku)) {
                        details.put(sku, sSkuDetails.get(sku));
                    }
                }
            }
            logDebug("Inventory: " + sOwnedPurchases.size() + " owned, " + details.size() + " details.");
            return new Inventory(sOwnedPurchases, details);
        }
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("refresh inventory");
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inventory = null;
                try {
                    inventory = queryInventory(true, null, null);
                } catch (IabException e) {
                    result = e.getResult();
                }
                flagEndAsync();
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        logDebug("Purchase flow for " + sku + ", request code " + requestCode);
        final Purchase purchase = takePaidPurchase(activity.getPackageName(), sku, extraData);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                if (purchase == null) {
                    listener.onIabPurchaseFinished(
                            new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase was not paid."), null);
                } else {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
                }
            }
        });
    }

    /**
     * This stand-in opens no purchase screen, so no activity result belongs to a purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        logDebug("Activity result " + requestCode + " is not a purchase flow's.");
        return false;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("consume");
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean owned = false;
                synchronized (IabHelper.class) {
                    Iterator<Purchase> it = sOwnedPurchases.iterator();
                    while (it.hasNext()) {
                        if (it.next().getToken().equals(purchase.getToken())) {
                            it.remove();
                            owned = true;
                        }
                    }
                }
                flagEndAsync();
                if (owned) {
                    listener.onConsumeFinished(purchase,
                            new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
                } else {
                    listener.onConsumeFinished(purchase,
                            new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
                }
            }
        });
    }

    /**
     * Null while the store is unpaid. Otherwise the new owned purchase, with the sku's details at
     * the test's price; the switch is then off again.
     */
    private static synchronized Purchase takePaidPurchase(String packageName, String sku, String developerPayload) {
        if (!sNextPurchasePaid) {
            return null;
        }
        sNextPurchasePaid = false;
        try {
            JSONObject details = new JSONObject();
            details.put("productId", sku);
            details.put("type", "inapp");
            details.put("price", BigDecimal.valueOf(sNextPriceAmountMicros, 6).stripTrailingZeros().toPlainString()
                    + " " + sNextPriceCurrencyCode);
            details.put("price_amount_micros", sNextPriceAmountMicros);
            details.put("price_currency_code", sNextPriceCurrencyCode);
            sSkuDetails.put(sku, new SkuDetails(details.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Purchase purchase = new Purchase("GPA." + UUID.randomUUID(), packageName, sku, System.currentTimeMillis(),
                developerPayload, UUID.randomUUID().toString());
        sOwnedPurchases.add(purchase);
        return purchase;
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException(
                    operation + " cannot start while " + mAsyncOperation + " is in progress.");
        }
        mAsyncOperation = operation;
        logDebug("Starting async operation: " + operation);
    }

    private void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = null;
    }

    private void logDebug(String message) {
        if (mDebugLog) {
            Log.d(TAG, message);
        }
    }
}
