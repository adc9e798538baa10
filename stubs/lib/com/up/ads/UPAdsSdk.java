// Stand-in for the ad mediation SDK's UPAdsSdk: starts the mediation SDK. It reaches no ad network.
package com.up.ads;

import android.app.Activity;
import android.util.Log;

/**
 * The customer id and debuggable flag only show up in init's log line, so they must be set before
 * init to appear.
 */
public final class UPAdsSdk {
    static final String TAG = "UPAds";

    public enum UPAdsGlobalZone {
        UPAdsGlobalZoneDomestic
    }

    private static String sCustomerId;
    private static boolean sDebuggable;

    private UPAdsSdk() {
    }

    public static synchronized void setCustomerId(String customerId) {
        sCustomerId = customerId;
    }

    public static synchronized void setDebuggable(boolean debuggable) {
        sDebuggable = debuggable;
    }

    public static synchronized void init(Activity activity, UPAdsGlobalZone zone) {
        Log.i(TAG, "init " + activity.getPackageName() + " zone " + zone + ", customer " + sCustomerId
                + (sDebuggable ? ", debuggable" : ""));
    }
}
