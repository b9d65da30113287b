/*
 * Long-click listener for the message list. When long clicks are enabled, it finds the message at
 * the pressed position through the adapter's cursor and cached items, and opens the message menu
 * for it.
 */
package com.android.mms.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.android.mms.util.MmsLog;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final ComposeMessageActivity activity;

    ItemLongClickListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> items, View view, int position, long l) {
        if (MessageListAdapter.sLongClickEnabled) {
            Cursor cursor = null;
            try {
                cursor = activity.messageListAdapter.getCursor();
            } catch (ClassCastException e) {
                MmsLog.error("ComposeMessageActivity", "Unexpected ClassCastException.", e);
            }
            // A position the cursor cannot move to, or a missing cached item, also ends without a
            // menu.
            if (cursor != null && cursor.moveToPosition(position)) {
                // Type and id come from the cursor row at the clicked position.
                String type = cursor.getString(MessageListAdapter.COLUMN_MSG_TYPE);
                long msgId = cursor.getLong(MessageListAdapter.COLUMN_ID);
                MessageItem msgItem = activity.messageListAdapter.getCachedMessageItem(type, msgId, cursor);
                if (msgItem != null) {
                    activity.showMessageMenu(msgItem);
                }
            }
        }
        // False is returned in every case, so the long click is never reported as consumed.
        return false;
    }
}
