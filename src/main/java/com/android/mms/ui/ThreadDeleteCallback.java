/*
 * Receives the outcome of an async thread delete. On success it packs the ids into a bundle and
 * sends 104, which starts DeleteThreadsRunnable. On failure it cancels a pending dialog show and
 * sends 105.
 */
package com.android.mms.ui;

import android.os.Bundle;
import android.os.Message;

import java.util.Collection;

import com.android.mms.data.ThreadIdsCallback;

class ThreadDeleteCallback implements ThreadIdsCallback {
    final ConversationList conversationList;

    ThreadDeleteCallback(final ConversationList conversationList) {
        this.conversationList = conversationList;
    }

    @Override
    public void onLoaded(final Collection<Long> threadIds) {
        final long[] deleteTheadIds = new long[threadIds.size()];
        // Fills the array from its end, so the ids are stored in reverse iteration order. For ids
        // a, b, c the array holds c, b, a.
        int index = deleteTheadIds.length;
        for (final Long deleteTheadId : threadIds) {
            deleteTheadIds[--index] = deleteTheadId;
        }
        final Message msg = conversationList.mHandler
                .obtainMessage(104);

        final Bundle extras = new Bundle();
        // The all-deleted flag is false, so DeleteThreadsRunnable evicts only these threads'
        // contacts.
        extras.putBoolean(
                "BUNDLE_KEY_BOOLEAN_ALL_THREADS_DELETED", false);
        extras.putLongArray(
                "BUNDLE_KEY_LONG_ARRAY_DELETED_THREADS",
                deleteTheadIds);

        msg.setData(extras);
        msg.sendToTarget();
    }

    @Override
    public void onFailed(final int errorId) {
        // 103 is removed before 105 is sent, so a delayed dialog never appears after a failure.
        conversationList.mHandler
                .removeMessages(103);
        conversationList.mHandler
                .removeMessages(105);
        conversationList.mHandler
                .sendEmptyMessage(105);
    }
}
