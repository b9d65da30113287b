package com.android.mms.ui;

import android.database.Cursor;

/**
 * Runs updateUnreadCounts on the background thread with the cursor from token 1702.
 */
class UnreadCountRunnable implements Runnable {
    final ThreadListQueryHandler mQueryHandler;
    final Cursor mCursor;

    UnreadCountRunnable(ThreadListQueryHandler queryHandler, Cursor cursor) {
        mQueryHandler = queryHandler;
        mCursor = cursor;
    }

    @Override
    public void run() {
        mQueryHandler.mConversationList.updateUnreadCounts(mCursor);
    }
}
