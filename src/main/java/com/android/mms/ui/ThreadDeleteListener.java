/*
 * Reports the outcome of a thread deletion to the fragment's handler. Success sends 105 with the
 * deleted ids. Failure cancels the pending dialog show and sends 106 to dismiss the dialog.
 */
package com.android.mms.ui;

import android.os.Bundle;
import android.os.Message;

import java.util.Collection;

import com.android.mms.data.ThreadIdsCallback;

class ThreadDeleteListener implements ThreadIdsCallback {
    final ConversationListFragment fragment;

    ThreadDeleteListener(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(Collection<Long> threadIds) {
        // The array is filled from its end, which reverses iteration order: ids a, b, c are stored
        // as c, b, a.
        long[] longArray = new long[threadIds.size()];
        int i = longArray.length;
        for (Long threadId : threadIds) {
            i--;
            longArray[i] = threadId;
        }
        Message msg = fragment.mHandler.obtainMessage(105);
        Bundle data = new Bundle();
        data.putBoolean("BUNDLE_KEY_BOOLEAN_ALL_THREADS_DELETED", false);
        data.putLongArray("BUNDLE_KEY_LONG_ARRAY_DELETED_THREADS", longArray);
        msg.setData(data);
        msg.sendToTarget();
    }

    @Override
    public void onFailed(int error) {
        fragment.mHandler.removeMessages(104);
        fragment.mHandler.removeMessages(106);
        fragment.mHandler.sendEmptyMessage(106);
    }
}
