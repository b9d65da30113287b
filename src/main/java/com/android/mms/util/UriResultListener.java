/*
 * Implements MediaLoadCallback against a SecondaryCacheManager. A ready uri detaches the held
 * ResultCallback and removes that uri from the cache, and onFinished records the success flag that
 * isDone later returns.
 */
package com.android.mms.util;

import android.net.Uri;

class UriResultListener implements MediaLoadCallback {
    private boolean done;
    final SecondaryCacheManager cacheManager;
    final ResultCallback callback;
    
    UriResultListener(SecondaryCacheManager cacheManager, ResultCallback callback) {
        this.cacheManager = cacheManager;
        this.callback = callback;
    }

    /**
     * Gives the request up: the callback is detached and a half-made thumbnail is dropped.
     */
    @Override
    public void onMediaReady(Uri uri) {
        this.cacheManager.detachCallback(this.callback);
        this.cacheManager.remove(uri);
    }

    @Override
    public void onFinished(boolean success) {
        // done stays false until onFinished(true) is called, and a later onFinished(false) sets it
        // back to false.
        this.done = success;
    }

    @Override
    public boolean isDone() {
        return this.done;
    }
}
