/*
 * Wraps a Handler subclass that forwards each message to an optional Handler.Callback held through
 * a WeakReference. With no callback, or once the reference is cleared, messages are silently
 * dropped. The outer callback field keeps a strong reference for as long as this WeakHandler is
 * reachable.
 */
package com.peldelia.gamelunesdk.debug;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

public class WeakHandler {

    private final CallbackHandler handler;
    private final Handler.Callback callback;
    private final RunnableHolder holder = new RunnableHolder(null);

    public WeakHandler() {
        this.callback = null;
        // The no-argument Handler constructor binds to the calling thread's Looper, so construct
        // this on a thread that has one.
        this.handler = new CallbackHandler();
    }

    public WeakHandler(@Nullable Handler.Callback callback) {
        this.callback = callback;
        this.handler = new CallbackHandler(new WeakReference<>(callback));
    }

    public Handler getHandler() {
        return handler;
    }

    public final boolean sendToHandler(Message msg) {
        return this.handler.sendMessage(msg);
    }

    static class RunnableHolder {

        @Nullable Runnable runnable;

        public RunnableHolder(Runnable runnable) {
            this.runnable = runnable;
        }
    }

    private static class CallbackHandler extends Handler {

        private final WeakReference<Handler.Callback> callbackRef;

        CallbackHandler() {
            this.callbackRef = null;
        }

        CallbackHandler(WeakReference<Handler.Callback> callbackRef) {
            this.callbackRef = callbackRef;
        }

        @Override
        public void handleMessage(Message msg) {
            // callbackRef is null for the no-argument constructor, so such a handler consumes
            // messages without doing anything.
            if (callbackRef != null) {
                Handler.Callback callback = callbackRef.get();
                if (callback != null) {
                    callback.handleMessage(msg);
                }
            }
        }
    }
}
