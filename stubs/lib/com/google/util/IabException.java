// Stand-in for the in-app billing helper library's IabException: a failed synchronous billing call.
package com.google.util;

public class IabException extends Exception {
    private final IabResult mResult;

    public IabException(int response, String message) {
        super(message);
        mResult = new IabResult(response, message);
    }

    public IabResult getResult() {
        return mResult;
    }
}
