// Stand-in for Google Play services' internal zzip helper: runs code on the main thread.
package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

public final class zzip {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private zzip() {
    }

    /** Posts the runnable to the main thread, also when called from it. */
    public static void runOnUiThread(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }
}
