package com.android.mms.data;

import android.content.Context;

/**
 * Body of the thread started by Conversation.init: loads the general and the private threads into
 * their caches.
 */
final class InitRunnable implements Runnable {
    final Context context;

    InitRunnable(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        Conversation.cacheAllThreads(context);
        Conversation.cacheAllPrivateThreads(context);
    }
}
