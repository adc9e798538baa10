// Stand-in for the Facebook SDK's LoginManager: starts the Facebook login screen.
package com.facebook.login;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The login screen is an intent (ACTION_LOGIN, the permissions in EXTRA_PERMISSIONS) started for
 * result LOGIN_REQUEST_CODE; a run answers it as CallbackManager describes.
 */
public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";

    private static LoginManager sInstance;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    private LoginManager() {
    }

    /** The stand-in keeps no Facebook session, so there is nothing to forget. */
    public void logOut() {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.setLoginCallback(callback);
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        callbackManager.setLoginCallback(null);
    }

    /** The result comes back to the fragment's onActivityResult. */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        fragment.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }
}
