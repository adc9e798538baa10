package com.peldelia.gamelunesdk.auth;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Gets a Google OAuth token for an account off the main thread. When the user must first allow
 * the request, its screen is started for result 1001; when Play services need fixing, their
 * dialog is shown for result 1002.
 */
public class GoogleGetTokenTask extends AsyncTask<Void, Void, String> {

    public interface GoogleGetTokenTaskCallback {
        void onGoogleGetTokenCallback(String token);

        /**
         * The task is done, with or without a token.
         */
        void onClosePro();
    }

    private Activity activity;
    private String email;
    private String scope;
    private GoogleGetTokenTaskCallback callback;
    private Exception failure;

    public GoogleGetTokenTask(Activity activity, String email, String scope,
                              GoogleGetTokenTaskCallback callback) {
        this.activity = activity;
        this.email = email;
        this.scope = scope;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            return GoogleAuthUtil.getToken(activity, email, scope);
        } catch (Exception e) {
            e.printStackTrace();
            failure = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(String token) {
        if (failure instanceof GooglePlayServicesAvailabilityException) {
            GooglePlayServicesUtil.getErrorDialog(
                    ((GooglePlayServicesAvailabilityException) failure).getConnectionStatusCode(),
                    activity, 1002).show();
        } else if (failure instanceof UserRecoverableAuthException) {
            activity.startActivityForResult(((UserRecoverableAuthException) failure).getIntent(), 1001);
        } else if (token != null) {
            callback.onGoogleGetTokenCallback(token);
        }
        callback.onClosePro();
    }
}
