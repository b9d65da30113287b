/*
 * Binds a cursor of message rows into MessageDetailsListItem views by building a MessageItem for
 * each row. The message type used for that is kept in a static field, so setType on any instance
 * changes the type every instance uses. newView inflates the details row layout, and bindView only
 * fills views of the list-item class.
 */
package com.android.mms.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.android.mms.util.MmsLog;
import com.teltario.message.R;
import com.google.android.mms.MmsException;

public class MessageDetailsAdapter extends CursorAdapter {

    private ColumnsMap mColumns;
    /**
     * Static, so the value is shared by all adapters and outlives any single adapter.
     */
    private static String sType;
    public MessageDetailsAdapter(Context context, Cursor c,
            boolean autoRequery) {
        super(context, c, autoRequery);
    }

    public void setType(String type) {
        sType = type;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (view instanceof MessageDetailsListItem) {
            // The column map is rebuilt from the cursor on every bind, so it always matches the
            // cursor currently being bound.
            mColumns = new ColumnsMap(cursor);
            long msgId = cursor.getLong(mColumns.mColumnMsgId);
            try {
                // Uses the shared static type. If MessageItem construction throws MmsException,
                // the error is logged with that type and the message id, and this row is not
                // bound.
                MessageItem messageItem = new MessageItem(mContext, getType(), cursor,
                        mColumns, null);
                MessageDetailsListItem mli = (MessageDetailsListItem) view;
                if (mli != null) {
                    mli.bindItem(messageItem);
                }
            } catch (MmsException e) {
                MmsLog.error("MessageDetailsAdapter", "getCachedMessageItem: ", e);
                MmsLog.error("MessageDetailsAdapter", "type=" + getType() + " msgId=" + msgId);
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.message_details_list_item, parent, false);
    }

    public String getType() {
        return sType;
    }
}
