package com.android.mms.data;

import android.content.ContentResolver;

import java.util.Collection;

/**
 * Deletes the given threads on the running thread and reports the deleted ids to the listener.
 */
final class DeleteThreadsWithListenerRunnable implements Runnable {
    final Collection<Long> threadIds;
    final boolean isPrivate;
    final boolean allowLocked;
    final ContentResolver resolver;
    final ThreadIdsCallback listener;

    DeleteThreadsWithListenerRunnable(Collection<Long> threadIds, boolean isPrivate,
            boolean allowLocked, ContentResolver resolver, ThreadIdsCallback listener) {
        this.threadIds = threadIds;
        this.isPrivate = isPrivate;
        this.allowLocked = allowLocked;
        this.resolver = resolver;
        this.listener = listener;
    }

    @Override
    public void run() {
        synchronized (Conversation.sDeletingThreadsLock) {
            Conversation.sDeletingThreads = true;
        }
        try {
            for (Long threadId : threadIds) {
                resolver.delete(Conversation.threadUri(threadId, isPrivate),
                        DeleteThreadsRunnable.selection(allowLocked), null);
            }
        } finally {
            synchronized (Conversation.sDeletingThreadsLock) {
                Conversation.sDeletingThreads = false;
                Conversation.sDeletingThreadsLock.notifyAll();
            }
        }
        if (listener != null) {
            listener.onLoaded(threadIds);
        }
    }
}
