// Stand-in for the Facebook SDK's AccessToken: the token of a logged-in Facebook user.
package com.facebook;

public final class AccessToken {
    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
