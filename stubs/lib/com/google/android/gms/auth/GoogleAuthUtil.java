// Stand-in for Google Play services' GoogleAuthUtil: gets an OAuth token for a Google account.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The token is made from the account name and the scope (URL-safe Base64 of "name scope"), so the
 * same account always gets the same token for a scope and a server can tell the account from it.
 * Only a test can make the next request ask for the user's consent first (askConsentNext).
 */
public final class GoogleAuthUtil {
    public static final String ACTION_CONSENT = "com.google.android.gms.auth.CONSENT";

    private static boolean sAskConsent;

    private GoogleAuthUtil() {
    }

    /**
     * Tests only: the next token request throws UserRecoverableAuthException, whose intent is the
     * consent screen; the request made after it gets the token.
     */
    public static synchronized void askConsentNext() {
        sAskConsent = true;
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        synchronized (GoogleAuthUtil.class) {
            if (sAskConsent) {
                sAskConsent = false;
                throw new UserRecoverableAuthException("Consent needed for " + scope,
                        new Intent(ACTION_CONSENT).putExtra("authAccount", accountName));
            }
        }
        String source = accountName + " " + scope;
        return Base64.encodeToString(source.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static String getToken(Context context, Account account, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        return getToken(context, account.name, scope);
    }
}
