/*
 * Asynchronous query handler that ends a thread deletion. When a delete completes with the token
 * last set through setToken, it clears Conversation.sDeletingThreads under its lock and wakes
 * every thread waiting on that lock. setToken must be called before the delete starts, or the
 * completion is ignored.
 */
package com.android.mms.data;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

import com.android.mms.util.MmsLog;

public class ThreadDeleteHandler extends AsyncQueryHandler {

    private int token;

    public ThreadDeleteHandler(ContentResolver cr) {
        super(cr);
    }

    public void setToken(int token) {
        this.token = token;
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
        // Completions carrying any other token leave the flag set and wake no one.
        if (token == this.token) {
            synchronized (Conversation.sDeletingThreadsLock) {
                Conversation.sDeletingThreads = false;
                MmsLog.verbose("Mms/conv", "Conversation onDeleteComplete sDeletingThreads: "+ Conversation.sDeletingThreads);
                Conversation.sDeletingThreadsLock.notifyAll();
            }
        }
    }
}
