// Stand-in for the Facebook SDK's CallbackManager: turns the login screen's activity result into a
// FacebookCallback call.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

/**
 * The login screen answers LoginManager.LOGIN_REQUEST_CODE: RESULT_OK with the token in
 * LoginManager.EXTRA_ACCESS_TOKEN is a success, RESULT_CANCELED a cancel, anything else an error.
 */
public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private FacebookCallback<LoginResult> mLoginCallback;

    private CallbackManager() {
    }

    /** Set by LoginManager.registerCallback, cleared (null) by unregisterCallback. */
    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        mLoginCallback = callback;
    }

    /**
     * Returns whether the result was the login screen's.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.LOGIN_REQUEST_CODE) {
            return false;
        }
        String token = data == null ? null : data.getStringExtra(LoginManager.EXTRA_ACCESS_TOKEN);
        if (resultCode == Activity.RESULT_OK && token != null) {
            if (mLoginCallback != null) {
                mLoginCallback.onSuccess(new LoginResult(new AccessToken(token)));
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (mLoginCallback != null) {
                mLoginCallback.onCancel();
            }
        } else if (mLoginCallback != null) {
            mLoginCallback.onError(new FacebookException("Login failed (result " + resultCode + ", no token)."));
        }
        return true;
    }
}
