/*
 * LRU cache of message items keyed by Long that releases each item as it leaves the cache.
 */
package com.android.mms.ui;

import android.util.LruCache;

class MessageItemCache extends LruCache<Long, MessageItem> {
    public MessageItemCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected void entryRemoved(boolean evicted, Long key, MessageItem oldValue, MessageItem newValue) {
        // LruCache calls this on eviction, on remove and when put replaces a value; LruCache
        // stores no nulls, so oldValue is never null.
        oldValue.release();
    }
}
