/*
 * Creates threads named from the tag plus a counter starting at 1 (tag-1, tag-2, and so on). Each
 * thread is set to priority 1, Thread.MIN_PRIORITY. The AtomicInteger keeps the numbers unique
 * across concurrent callers.
 */
package com.android.mms.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class NamedThreadFactory implements ThreadFactory {
    private final AtomicInteger mCount = new AtomicInteger(1);
    private final String mTag;

    public NamedThreadFactory(String tag) {
        mTag = tag;
    }

    @Override // java.util.concurrent.ThreadFactory
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, mTag + "-" + mCount.getAndIncrement());
        if (thread.getPriority() != 1) {
            thread.setPriority(1);
        }
        return thread;
    }
}
