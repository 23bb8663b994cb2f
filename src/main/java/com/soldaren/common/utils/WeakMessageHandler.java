/*
 * Forwards each message to a MessageListener that is held only through a WeakReference, so queued
 * messages do not keep the listener reachable. Once the listener has been collected or release()
 * has run, messages are dropped silently. Callers must keep their own strong reference to the
 * listener; a listener with no other reference can be collected and then stops receiving messages.
 */
package com.soldaren.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 弱引用的Handler, 可以解决Handler导致的内存泄漏问题
 */
public class WeakMessageHandler extends Handler {

    public interface MessageListener {
        void onMessage(Message msg);
    }

    private WeakReference<MessageListener> callbackRef;

    public WeakMessageHandler(MessageListener callback) {
        // The no-argument Handler constructor binds to the calling thread's Looper and throws when
        // that thread has none.
        super();
        this.callbackRef = new WeakReference<>(callback);
    }

    public WeakMessageHandler(Looper looper, MessageListener callback) {
        super(looper);
        this.callbackRef = new WeakReference<>(callback);
    }

    /**
     * 释放回调引用并移除所有待处理的消息
     */
    public void release() {
        if (callbackRef != null) {
            callbackRef.clear();
            callbackRef = null;
        }

        // A null token removes every pending callback and message, whatever its token.
        this.removeCallbacksAndMessages(null);
    }

    @Override
    public void handleMessage(Message msg) {
        // A null reference means release() has already run.
        if (callbackRef == null) {
            return;
        }

        MessageListener listener = callbackRef.get();
        if (listener != null && msg != null) {
            listener.onMessage(msg);
        }
    }
}
