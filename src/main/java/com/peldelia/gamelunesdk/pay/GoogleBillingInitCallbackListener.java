/*
 * Receives setup outcomes from GoogleBillingGl: a failure message, or the owned purchases after
 * the first inventory query.
 */
package com.peldelia.gamelunesdk.pay;

import com.google.util.Purchase;

import java.util.List;

public interface GoogleBillingInitCallbackListener {
	public void onInitFailed(String msg);
	
	public void onInitCheckInventory(List<Purchase> allPurchases);
}
