package com.android.mms.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.android.mms.util.MmsLog;

/**
 * A long press on a message opens its options dialog.
 */
class ListLongClickListener implements AdapterView.OnItemLongClickListener {
    final ComposeMessageFragment fragment;

    ListLongClickListener(ComposeMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (MessageListAdapter.sLongClickEnabled) {
            Cursor cursor = null;
            try {
                cursor = (Cursor) fragment.messageListAdapter.getItem(position);
            } catch (ClassCastException e) {
                MmsLog.error("ComposeMessageFragment", "Unexpected ClassCastException.", e);
            }
            if (cursor != null) {
                String type = cursor.getString(MessageListAdapter.COLUMN_MSG_TYPE);
                long msgId = cursor.getLong(MessageListAdapter.COLUMN_ID);
                MessageItem msgItem = fragment.messageListAdapter.getCachedMessageItem(type, msgId, cursor);
                if (msgItem != null) {
                    fragment.showMessageOptions(msgItem);
                    return true;
                }
            }
        }
        return false;
    }
}
