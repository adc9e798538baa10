package com.peldelia.gamelunesdk.tracking;

import android.content.Context;
import android.content.Intent;

import com.peldelia.gamelunesdk.debug.GLUtils;

/**
 * Keeps the install referrer the store broadcasts.
 */
public class ReferrerHandler {

    /**
     * Saves the intent's "referrer" extra in the SDK's preferences under "referrer".
     */
    public static void handleReferrer(Context context, Intent intent) {
        GLUtils.saveToPrefs(context, "referrer", intent.getStringExtra("referrer"));
    }
}
