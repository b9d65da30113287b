package com.android.mms.ui;

import java.util.ArrayList;

/**
 * Callback interface that reports updated thread ids, cancellation and dismissal to its
 * implementer.
 */
public interface ReplyCallback {
    void onItemsUpdated(long mCurrentThreadId, ArrayList<Long> mCurrentThreadIds);
    void onCancelled();
    void onDismissed();
}
