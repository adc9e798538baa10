// Stand-in for the reward video ad SDK's TTAdSdk: starts the ad SDK.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public final class TTAdSdk {
    static final String TAG = "TTAdSdk";

    private static TTAdManager sAdManager;

    private TTAdSdk() {
    }

    public static synchronized TTAdManager init(Context context, TTAdConfig config) {
        Log.i(TAG, "init app " + config.getAppId() + " (" + config.getAppName() + ") in " + context.getPackageName());
        sAdManager = new TTAdManager();
        return sAdManager;
    }

    /** Null before init. */
    public static synchronized TTAdManager getAdManager() {
        return sAdManager;
    }
}
