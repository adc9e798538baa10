// Stand-in for the Kochava tracker's Feature: the analytics tracker. It sends nothing; each event
// is logged under the tag "Kochava".
package com.kochava.android.tracker;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * The app id read at start only labels log lines, and the static debug flags are stored but change
 * nothing else.
 */
public class Feature {
    static final String TAG = "Kochava";

    private static boolean sDebug;
    private static boolean sErrorDebug;

    /** Keys of the start parameters. */
    public static class INPUTITEMS {
        public static final String KOCHAVA_APP_ID = "kochava_app_guid";
    }

    private final String mAppId;

    public Feature(Context context, Map<String, Object> params) {
        mAppId = String.valueOf(params.get(INPUTITEMS.KOCHAVA_APP_ID));
        Log.i(TAG, "start " + mAppId + " in " + context.getPackageName() + " " + params);
    }

    public static void enableDebug(boolean debug) {
        sDebug = debug;
        Log.d(TAG, "debug log " + (sDebug ? "on" : "off"));
    }

    public static void setErrorDebug(boolean errorDebug) {
        sErrorDebug = errorDebug;
        Log.d(TAG, "error debug log " + (sErrorDebug ? "on" : "off"));
    }

    public void event(String name, String data) {
        Log.i(TAG, "event " + mAppId + " " + name + ": " + data);
    }

    public void eventStandard(EventParameters parameters) {
        Log.i(TAG, "event " + mAppId + " " + parameters.getType() + ": " + parameters);
    }
}
