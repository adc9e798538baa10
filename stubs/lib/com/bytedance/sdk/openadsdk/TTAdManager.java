// Stand-in for the reward video ad SDK's TTAdManager: makes the ad loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }

    /** This stand-in needs no permission, so it asks for none. */
    public void requestPermissionIfNecessary(Context context) {
        Log.i(TTAdSdk.TAG, "no permission needed");
    }
}
