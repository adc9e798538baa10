// Stand-in for Google Play services' UserRecoverableAuthException: a token request the user can
// allow through the intent it carries.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent mIntent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        mIntent = intent;
    }

    /** The screen to start for result; a copy, so the caller may change it. */
    public Intent getIntent() {
        return mIntent == null ? null : new Intent(mIntent);
    }
}
