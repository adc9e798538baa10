// Stand-in for the Kochava tracker's ReferralCapture: takes the install-referrer broadcast. It
// sends nothing; the referrer is logged under the tag "Kochava".
package com.kochava.android.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReferralCapture extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(Feature.TAG, "referrer " + intent.getStringExtra("referrer"));
    }
}
