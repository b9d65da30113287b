package com.android.mms.data;

import android.text.TextUtils;

import com.android.mms.MessageFeatures;

import java.util.Collection;

/**
 * Deletes the given threads through the handler, one delete per thread with the thread id as
 * cookie. Until the first delete completes, get-or-create of thread ids waits.
 */
final class DeleteThreadsRunnable implements Runnable {
    final Collection<Long> threadIds;
    final boolean isPrivate;
    final boolean allowLocked;
    final ThreadDeleteHandler handler;
    final int token;

    DeleteThreadsRunnable(Collection<Long> threadIds, boolean isPrivate, boolean allowLocked,
            ThreadDeleteHandler handler, int token) {
        this.threadIds = threadIds;
        this.isPrivate = isPrivate;
        this.allowLocked = allowLocked;
        this.handler = handler;
        this.token = token;
    }

    /**
     * Locked messages stay unless allowLocked; blocked and spam messages always stay when
     * blocking is supported.
     */
    static String selection(boolean allowLocked) {
        String selection = allowLocked ? null : "locked=0";
        if (MessageFeatures.isBlockSupported()) {
            selection = TextUtils.isEmpty(selection) ? "block = 0 AND spam = 0"
                    : selection + " AND block = 0 AND spam = 0";
        }
        return selection;
    }

    @Override
    public void run() {
        synchronized (Conversation.sDeletingThreadsLock) {
            Conversation.sDeletingThreads = true;
        }
        handler.setToken(token);
        for (Long threadId : threadIds) {
            handler.startDelete(token, threadId, Conversation.threadUri(threadId, isPrivate),
                    selection(allowLocked), null);
        }
    }
}
