/*
 * Callback a game implements to receive an int action code and a message.
 */
package com.peldelia.gamelunesdk;

/**
 * SDK回调接收类
 */
public interface PeldeLiaSDKCallbackListener {

    void callback(int action, String msg);
}
