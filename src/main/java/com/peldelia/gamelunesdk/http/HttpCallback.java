package com.peldelia.gamelunesdk.http;

import android.content.Context;
import android.widget.Toast;

import com.peldelia.gamelunesdk.debug.ResourceUtils;

/**
 * Receives the outcome of an HttpRequest on the main thread.
 */
public abstract class HttpCallback {

    /**
     * The server answered res 0. data is the answer's "data" as JSON text, time the server time
     * in seconds.
     */
    public abstract void onSuccess(String url, String data, String time);

    /**
     * errorCode 9777: the server answered another res, given in error. 9999: no readable answer,
     * error.res is -1 and error.message tells why.
     */
    public abstract void onFailure(String url, int errorCode, HttpRequest.Error error);

    /**
     * The server answered res 1: the user's token is unknown or expired.
     */
    protected void onAuthInvalid(Context context) {
        Toast.makeText(context, ResourceUtils.getStringId(context, "peldelia_tips_login_token_overdue"),
                Toast.LENGTH_SHORT).show();
    }
}
