/*
 * Runs ImsiCache.rebuildMsgImsiCache on the background thread that ImsiCache.refresh starts.
 */
package com.android.mms.util;

class ImsiMsgRebuilder implements Runnable {
    final ImsiCache imsiCache;

    ImsiMsgRebuilder(ImsiCache cache) {
        super();
        this.imsiCache = cache;
    }

    @Override
    public void run() {
        this.imsiCache.rebuildMsgImsiCache();
    }
}
