/*
 * Handles the install referrer broadcast. When the action matches, the intent goes first to a
 * ReferralCapture instance and then to ReferrerHandler.handleReferrer. Any other action is only
 * logged.
 */
package com.peldelia.gamelunesdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peldelia.gamelunesdk.tracking.ReferrerHandler;
import com.peldelia.gamelunesdk.debug.Logger;
import com.peldelia.gamelunesdk.debug.SdkConstants;
import com.kochava.android.tracker.ReferralCapture;

public class PeldeliaSDKReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logDebug(SdkConstants.TAG, "PeldeliaSDKReceiver..........");

        String action = intent.getAction();
        if (action.equals("com.android.vending.INSTALL_REFERRER")) {
            Logger.logDebug(SdkConstants.TAG, "com.android.vending.INSTALL_REFERRER..........");
            // A new ReferralCapture is built for each broadcast and given the same context and
            // intent.
            ReferralCapture handler = new ReferralCapture();
            handler.onReceive(context, intent);

            ReferrerHandler.handleReferrer(context, intent);
        }
    }
}
