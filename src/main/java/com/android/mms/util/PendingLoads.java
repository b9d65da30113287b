package com.android.mms.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The callbacks waiting for the load of each uri, for the caches: the first request for a uri
 * starts its load, and the result goes to every callback waiting for it, on the main thread.
 */
class PendingLoads {
    private final HashMap<Uri, HashSet<ResultCallback>> mCallbacks =
            new HashMap<Uri, HashSet<ResultCallback>>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** Adds the callback; true when it is the first for the uri, whose load is then to start. */
    boolean add(Uri uri, ResultCallback callback) {
        synchronized (mCallbacks) {
            HashSet<ResultCallback> callbacks = mCallbacks.get(uri);
            boolean first = callbacks == null;
            if (first) {
                callbacks = new HashSet<ResultCallback>();
                mCallbacks.put(uri, callbacks);
            }
            callbacks.add(callback);
            return first;
        }
    }

    /** The callback is no longer called for any uri. */
    void remove(ResultCallback callback) {
        synchronized (mCallbacks) {
            for (HashSet<ResultCallback> callbacks : mCallbacks.values()) {
                callbacks.remove(callback);
            }
        }
    }

    /** Hands the result of the uri's load to every callback waiting for it, on the main thread. */
    void deliver(final Uri uri, final Object result, final Throwable error) {
        mHandler.post(new Runnable() {
            public void run() {
                HashSet<ResultCallback> callbacks;
                synchronized (mCallbacks) {
                    callbacks = mCallbacks.remove(uri);
                }
                if (callbacks != null) {
                    for (ResultCallback callback : callbacks) {
                        callback.onComplete(result, error);
                    }
                }
            }
        });
    }
}
