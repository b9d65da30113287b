package com.android.mms.ui;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

/**
 * The compose screen's background queries: the message list (tokens 9527, and 9528 after a
 * delete), the thread's draft check (9600) and message deletes (9700).
 */
final class ComposeMessageHolder extends AsyncQueryHandler {
    final ComposeMessageActivity activity;

    ComposeMessageHolder(ComposeMessageActivity activity, ContentResolver resolver) {
        super(resolver);
        this.activity = activity;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        switch (token) {
            case 9527:
            case 9528:
                activity.filterGroupCursor(token, cookie, cursor);
                return;
            case 9600:
                activity.conversation.setHasDraft(cursor != null && cursor.getCount() > 0);
                break;
            default:
                break;
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
        if (token == 9700) {
            if (activity.mActionMode != null) {
                activity.mActionMode.finish();
            }
            activity.refreshSendFailedNotification();
            activity.startMsgListQuery(9528);
        }
    }
}
