package com.android.mms.ui;

import android.database.Cursor;
import android.view.View;

import java.util.Collections;

/**
 * Fills the message list cursor off the UI thread and then shows it. A result for another thread
 * is dropped and queried again; an empty result after a delete clears the thread id. The list
 * query (9527) then offers the read report and, once it is dealt with, marks the thread read.
 */
class FilterCursorRunnable implements Runnable {
    final ComposeMessageActivity activity;
    final Cursor cursor;
    final int token;
    final Object cookie;

    FilterCursorRunnable(ComposeMessageActivity activity, Cursor cursor, int token, Object cookie) {
        this.activity = activity;
        this.cursor = cursor;
        this.token = token;
        this.cookie = cookie;
    }

    @Override
    public void run() {
        final int count = cursor == null ? 0 : cursor.getCount();
        activity.runOnUiThread(() -> {
            if (cookie instanceof Long && (Long) cookie != activity.conversation.getThreadId()) {
                if (cursor != null) {
                    cursor.close();
                }
                activity.startMsgListQuery(token);
                return;
            }
            if (token == 9528 && count == 0) {
                activity.conversation.clearThreadId();
            }
            activity.messageListAdapter.changeCursor(cursor);
            activity.conversation.setMessageCount(count);
            if (count > 0) {
                activity.messageListView.setVisibility(View.VISIBLE);
                activity.smoothScrollToEnd(true, 0);
            }
            activity.invalidateOptionsMenu();
            if (token == 9527) {
                ComposeUtils.handleReadReport(activity, Collections.singletonList(activity.conversation.getThreadId()), 128, () -> {
                    activity.conversation.setMarkAsReadBlocked(false, activity.privateMode);
                    activity.conversation.markAsRead(activity.privateMode);
                });
            }
        });
    }
}
