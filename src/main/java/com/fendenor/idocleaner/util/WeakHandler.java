/*
 * Passes a Handler's messages to a listener that it holds only weakly, so a queued message does
 * not keep the listener alive. The no-argument Handler constructor binds it to the Looper of the
 * thread that creates it.
 */
package com.fendenor.idocleaner.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {
    private WeakReference<MessageListener> listenerRef;

    public WeakHandler(MessageListener listener) {
        this.listenerRef = new WeakReference<MessageListener>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        // Once the listener has been garbage-collected, messages that still arrive are dropped
        // silently.
        MessageListener listener = this.listenerRef.get();
        if (listener != null) {
            listener.onMessage(msg);
        }
    }

    public interface MessageListener {
        void onMessage(Message msg);
    }
}
