// Stand-in for the Facebook SDK's AccessToken: the token of a logged-in Facebook user.
package com.facebook;

public final class AccessToken {
    private static AccessToken sCurrentAccessToken;

    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }

    /** The token of the last successful login, null after logOut. */
    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        sCurrentAccessToken = accessToken;
    }
}
