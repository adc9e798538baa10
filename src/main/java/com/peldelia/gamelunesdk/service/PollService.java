/*
 * This service can't be bound. onBind reads the action extra, defaulting to 0, compares it with
 * ACTION_VALUE, and returns null either way.
 */
package com.peldelia.gamelunesdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PollService extends Service {

    public static int ACTION_VALUE = 1;
    public static String EXTRA_ACTION = "action";

    @Override
    public IBinder onBind(Intent intent) {
        int action = intent.getIntExtra(EXTRA_ACTION, 0);
        if (action == ACTION_VALUE) {

        }
        return null;
    }
}
