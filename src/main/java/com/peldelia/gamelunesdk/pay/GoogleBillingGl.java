/*
 * Wraps an IabHelper in one shared instance that runs in-app billing for one activity. init
 * creates the helper and starts setup. Only a successful setup sets IsSupport, registers a
 * purchases-updated broadcast receiver and queries inventory, reporting to the init callback.
 * startPay records the order id as the developer payload and launches the purchase flow. The
 * activity must forward its results through handleActivityResult, and the purchase listener then
 * checks the result and payload and reports to the callback given to doPay. doPay, consumeAsync,
 * getSkuDetails and the broadcast handler all use the helper and state set by init, so init must
 * be called first.
 */
package com.peldelia.gamelunesdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.peldelia.gamelunesdk.debug.Logger;
import com.peldelia.gamelunesdk.debug.SdkConstants;
import com.google.util.IabBroadcastReceiver;
import com.google.util.IabException;
import com.google.util.IabHelper;
import com.google.util.IabResult;
import com.google.util.Inventory;
import com.google.util.Purchase;
import com.google.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class GoogleBillingGl implements IabBroadcastReceiver.IabBroadcastListener {

	/**
	 * Created by init and used by every other method; the listeners check it for null before using
	 * it.
	 */
	private IabHelper mHelper;
    // 購買流程的請求碼
    private static final int RC_REQUEST = 10001;
    
    /**
     * Registered on mActivity only after setup succeeds; it calls receivedBroadcast when purchases
     * change.
     */
    private IabBroadcastReceiver mBroadcastReceiver;

    private Activity mActivity;
    
    /**
     * Set only by doPay; the purchase-finished listener reports through it, so doPay must have run
     * before any purchase completes.
     */
    private GoogleBillingCallbackListener				mCallback;	
    /**
     * Set by init; receives the result of the inventory query that follows a successful setup, and
     * also failures of the broadcast-triggered query.
     */
    private GoogleBillingInitCallbackListener			mInitCallback;
    
    // 當前購買流程所帶的訂單號(developer payload)
    private String mDeveloperPayload;
    
    // 獲取結果的回調函數
    IabHelper.QueryInventoryFinishedListener mGotInventoryNoneListener = new IabHelper.QueryInventoryFinishedListener() {
    	// Runs once after setup. On failure it calls onInitFailed and returns; on success it
    	// passes the full purchase list to onInitCheckInventory before logging each entry.
    	@Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
    		Log.i(SdkConstants.TAG, "Query inventory finished.");
            // 如果已經釋放MHELLPER將無法使用
            if (mHelper == null) return;
            // 查詢是否成功
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                mInitCallback.onInitFailed("Failed to query inventory: " + result);
                return;
            } else {
            	List<Purchase> allPurchases = inventory.getAllPurchases();
                mInitCallback.onInitCheckInventory(allPurchases);
                for(Purchase p : allPurchases) {  // 先汇总是哪些产品
                	Log.i(SdkConstants.TAG, "mGotInventoryListener purchase:" + p.toString());
                }
                Log.e(SdkConstants.TAG, "Query inventory was successful. purchase.size = " + allPurchases.size());
            }
            Log.i(SdkConstants.TAG, "Initial inventory query finished.");
        }
    };
        
    // 購買回調函數
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // IabHelper calls this when the purchase flow ends, after handleActivityResult passes the
        // activity result on. The checks run in order (released helper, failed result, payload
        // mismatch); the first one that applies sets PurchaseError, and the later checks are
        // skipped.
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.i(SdkConstants.TAG,"Purchase finished: " + result + ", purchase: " + purchase);           
          
            // 如果已經釋放MHELLPER將無法使用
            boolean PurchaseError = false;
            if (mHelper == null) PurchaseError = true;
            // Is it a failure?
            if (!PurchaseError && result.isFailure()) {
    			complain("Error purchasing: IabResult:" + result.toString());
    			mCallback.onFailed("Error purchasing: IabResult:" + result.toString(), result);                
    			PurchaseError = true;
            }
    
            // Example: startPay("A1", sku) stored "A1". A purchase carrying payload "A1" passes;
            // one carrying "B2" or no payload is reported as an authenticity failure.
            if (!PurchaseError && !verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                mCallback.onFailed( 
        				"Error purchasing. Authenticity verification failed. IabResult:" + result.toString(), result);
                PurchaseError = true;
            }
            Log.i(SdkConstants.TAG, "PurchaseError = " + PurchaseError);
            // Success is reported only when the result succeeded and the payload matches the order
            // id saved by startPay. A failure is reported once: above, or here for a released helper.
            if ( result.isSuccess() && !PurchaseError ) {
                Log.i(SdkConstants.TAG, "Purchase successful. ");
                Log.i(SdkConstants.TAG,"Purchase="+purchase.toString());
                mCallback.onSuccess(purchase);
            }
            else if (mHelper == null) {
            	// Builds the message text without dereferencing a null purchase or a null result.
            	String purchaseStr = "";
            	if( purchase != null ) {        		
            		purchaseStr = purchase.toString();
            	}
            	String resultStr = "";
            	if( result != null ) {
            		resultStr = result.toString();
            	}
                mCallback.onFailed(
                		"Error while consuming: " + "result:" + resultStr + ", purchase = " + purchaseStr, result);
            }            
        }
    };
    
    // 收到庫存變更通知後查詢已購買的物品
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs after each purchases-updated broadcast. It only logs the purchases and passes no
        // list to a callback, but a failure still goes to onInitFailed.
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.i(SdkConstants.TAG,"Query inventory finished.");
            // 如果已經釋放MHELLPER將無法使用
            if (mHelper == null) return;
            // 查詢是否成功
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                
                mInitCallback.onInitFailed("Failed to query inventory: " + result);
                
                return;
            }
            
            List<Purchase> allPurchases = inventory.getAllPurchases();
            for(Purchase p : allPurchases) {  // 先汇总是哪些产品
            	Log.i(SdkConstants.TAG, "mGotInventoryListener purchase:" + p.toString());
            }
            
            Log.e(SdkConstants.TAG, "Query inventory was successful. purchase.size = " + allPurchases.size());            
           
            Log.i(SdkConstants.TAG,"Initial inventory query finished.");
        }
    };
    
    private static GoogleBillingGl instance;
    /**
     * False until setup succeeds, and stays false if setup fails; consumeAsync and doPay return
     * early and handleActivityResult returns false while it is false.
     */
    private boolean IsSupport = false;//判断设备是否支援google
    
    /**
     * Created lazily on the first call and then shared, so the helper, activity and callbacks set
     * by one caller are seen by all callers.
     */
    public static GoogleBillingGl getInstance() {
    	if (instance == null) {
    		instance = new GoogleBillingGl();
    	}
    
    	return instance;
    }

    /** 消費商品, 任何商品都需要消費掉, 否則不能購買下一次 **/
    public void consumeAsync(Purchase purchase)
    {
    	Log.i(SdkConstants.TAG, "consumeAsync 进入执行消耗方法.");
    	// Returns silently before setup has succeeded; the outcome of the consume is only logged
    	// and no callback is told.
    	if( IsSupport == false )	return;
        try {
            mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                	if( result.isFailure() ) {
                		Log.i(SdkConstants.TAG, "消耗失敗 result: " + result.toString());
                	} else {
                		Log.i(SdkConstants.TAG, "消耗完成  result: " + result.toString());	
                		
                		if (mHelper == null) {}
                	}
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            // The consume is not retried here; it happens only if consumeAsync is called again.
            complain("Error consuming calling. Another async operation in progress.");
        }
    }
    
    /** 查詢已購買的商品, 並通過回調回傳 **/
    public void doPay( GoogleBillingCallbackListener callback )
    {
    	if( IsSupport == false )	return;
    	
    	Log.i(SdkConstants.TAG, "DoPay()....");
    	// Stored before the query, so later purchase results also go to this callback even when
    	// the query throws.
    	mCallback = callback;
    	
    	try{    		
    		// Runs on the calling thread. On IabException the stack trace is printed and
    		// onCheckInventory is not called.
    		Inventory inventory = mHelper.queryInventory();
        	List<Purchase> allPurchases = inventory.getAllPurchases();
        	mCallback.onCheckInventory(allPurchases);
    	} catch (IabException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Queries inventory with details, passing "price" and "price_currency_code" as the extra SKU
     * list, and returns the entry for skuName. Returns null when the query throws. It does not
     * check IsSupport, so init must already have created mHelper.
     */
    public SkuDetails getSkuDetails( String skuName ) {
    	SkuDetails sku = null;
    	try{
	    	List<String> additionalSkuList = new ArrayList<String>();
	        additionalSkuList.add("price");
	        additionalSkuList.add("price_currency_code");
			Inventory inventory = mHelper.queryInventory(true, additionalSkuList, null);
			sku = inventory.getSkuDetails(skuName);		
    	} catch (IabException e) {
    		e.printStackTrace();
    		
    		complain("Error get sku details.");
    	}
    	
    	return sku;
    }
    
    // 回傳值的處理
    public  boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
    	Log.i(SdkConstants.TAG, "onActivityResult("+requestCode +","+resultCode+","+data);
        // The result is offered to IabHelper only after setup succeeded. True means it matched the
        // flow that startPay launched with RC_REQUEST and the purchase listener handles it; false
        // leaves the result to the caller.
        if ( mHelper != null  && IsSupport )
        {
        	if (mHelper.handleActivityResult(requestCode, resultCode, data))
        	{ 
                Log.i(SdkConstants.TAG, "onActivityResult handled by IABUtil."); 
                return true;
            } 
        }
        return false;
    }
    
    // 初始化
    public void init(Activity activity, String pubKey, boolean debugMode, GoogleBillingInitCallbackListener callback)
    {
    	// Each call replaces the activity, the init callback and the helper; IsSupport keeps its
    	// previous value until the new setup finishes.
    	mActivity = activity;
    	mInitCallback = callback;
    	// 創造HELLPER
    	Log.i(SdkConstants.TAG, "Google billing init.");
        mHelper = new IabHelper(activity, pubKey);
        mHelper.enableDebugLogging(debugMode);
        // Setup is asynchronous, so the methods that check IsSupport do nothing until its callback
        // succeeds.
        doStartUp();
    }
    
    private void doStartUp() {
        // 開始配置
        Log.i(SdkConstants.TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
            	Log.i(SdkConstants.TAG, "Setup finished.");

            	// On this path no receiver is registered, no inventory query runs and onInitFailed
            	// is not called; the failure is only logged.
            	if (!result.isSuccess()) {
            		// Oh noes, there was a problem
            		complain("Problem setting up in-app billing: " + result);
            		IsSupport = false;
            		return;
            	}
                // Hey, we have the in-app billing available. Let's try to query
                // the current inventory.
                // 配置成功. 查詢是否存在未初始化的項目
                if (mHelper == null) return;
                IsSupport = true;
                // 註冊獲取google推動通訊
	            mBroadcastReceiver = new IabBroadcastReceiver(GoogleBillingGl.this);
	            IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
	            mActivity.registerReceiver(mBroadcastReceiver, broadcastFilter);
	            
	            Log.i(SdkConstants.TAG, "Setup successful. Querying inventory.");
	            
	            try {
                    // Results go to mGotInventoryNoneListener, which reports to the init callback.
                    mHelper.queryInventoryAsync(mGotInventoryNoneListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    complain("Error querying inventory. Another async operation in progress.");
                }
            }
        });
    }
    
	@Override
	public void receivedBroadcast() {
		// Received a broadcast notification that the inventory of items has changed
        Log.i(SdkConstants.TAG, "Received broadcast notification. Querying inventory.");
        try {
            // Runs without checking IsSupport; if another async operation is in progress, this
            // broadcast's query is skipped with only a log.
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            complain("Error querying inventory. Another async operation in progress.");
        }
	}
	
	public void startPay( String orderId, String sku )
	{
		Log.i(SdkConstants.TAG, "startPay()...");
		// Saved before launching so the purchase listener can compare the returned payload; a
		// later startPay overwrites it, so only the latest order id verifies.
		mDeveloperPayload = orderId;
		try {
			// orderId is also passed as the payload; the flow's result arrives through
			// handleActivityResult with request code RC_REQUEST.
			mHelper.launchPurchaseFlow(mActivity, sku, RC_REQUEST, mPurchaseFinishedListener, orderId);
        } catch (IabHelper.IabAsyncInProgressException e) {
        	e.printStackTrace();
            complain("Error launching purchase flow. Another async operation in progress.");
        }
	}
    
    /**
     * True only for a non-null purchase whose payload equals the order id from the last startPay;
     * a null purchase or null payload gives false.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        if (p == null) {
            return false;
        }
        String payload = p.getDeveloperPayload();
        Logger.logDebug(SdkConstants.TAG, "verifyDeveloperPayload  ");
        
        return payload != null && payload.equals(mDeveloperPayload);
    }
    
    private void complain(String message) {
		Log.e(SdkConstants.TAG, "**** TrivialDrive Error: " + message);
    }
    
}
