/*
 * Receives purchase outcomes from GoogleBillingGl: success with the purchase, a failure with a
 * message and result, or the list of owned purchases.
 */
package com.peldelia.gamelunesdk.pay;

import com.google.util.IabResult;
import com.google.util.Purchase;

import java.util.List;

public interface GoogleBillingCallbackListener {
	public void onSuccess( Purchase purchase );
	
	public void onFailed( String msg, IabResult result );
	
	public void onCheckInventory( List<Purchase> allPurchases );
}
