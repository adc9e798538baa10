/*
 * Builds a fresh fastjson object on each call with the Android ID from secure settings, the device
 * model and the OS release string.
 */
package com.peldelia.gamelunesdk.debug;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;

/**
 * Describes the device for device login.
 */
public class DeviceInfo {
    private Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    /**
     * For example {"androidId":"9774d56d682e549c","model":"Pixel","osVersion":"9"}.
     */
    public JSONObject getInfo() {
        JSONObject info = new JSONObject();
        // Read through the context's content resolver, so the context must still be usable when
        // getInfo runs.
        info.put("androidId", Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID));
        info.put("model", Build.MODEL);
        info.put("osVersion", Build.VERSION.RELEASE);
        return info;
    }
}
