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
     * Detaches the callback from the cache manager before loading the URI.
     */
    @Override
    public void onMediaReady(Uri uri) {
        this.cacheManager.detachCallback(this.callback);
        this.cacheManager.loadUri(uri);
    }

    @Override
    public void onFinished(boolean success) {
        // Records only the latest result. isDone stays false until onFinished(true).
        this.done = success;
    }

    @Override
    public boolean isDone() {
        return this.done;
    }
}
