/*
 * Gates debug and info logging behind one process-wide flag. The flag is off by default, so each
 * call only checks it until setEnabled(true).
 */
package com.peldelia.gamelunesdk.debug;

import android.util.Log;

/**
 * Writes to android.util.Log only while enabled.
 */
public class Logger {
    private static boolean enabled = false;

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static void logDebug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }
}
