/*
 * Runs ImsiCache.rebuildThreadImsiCache on the background thread that ImsiCache.refresh starts for
 * thread rows.
 */
package com.android.mms.util;

class ImsiThreadRebuilder implements Runnable {
    final ImsiCache imsiCache;

    ImsiThreadRebuilder(ImsiCache cache) {
        super();
        this.imsiCache = cache;
    }

    @Override
    public void run() {
        this.imsiCache.rebuildThreadImsiCache();
    }
}
