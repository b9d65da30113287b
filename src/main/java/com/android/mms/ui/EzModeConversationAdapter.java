/*
 * Conversation list adapter that keeps all of ConversationListAdapter's behaviour but inflates a
 * simplified list-item layout for each new row.
 */
package com.android.mms.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.android.mms.util.MmsLog;
import com.teltario.message.R;

public class EzModeConversationAdapter extends ConversationListAdapter {
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        MmsLog.verbose("EzModeConversationListAdapter", "inflating new view");
        // attachToRoot is false because the list view adds the row itself; parent is used only for
        // layout parameters.
        View v = layoutInflater.inflate(R.layout.ezmode_conversation_list_item, parent,
                false);
        return v;
    }

    public EzModeConversationAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }
}
