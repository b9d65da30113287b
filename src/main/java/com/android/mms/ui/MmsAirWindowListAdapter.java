/*
 * Binds conversation rows from a cursor into one-line list items that show the recipient names and
 * a formatted snippet. newView only inflates the row. bindView rebuilds a Conversation from the
 * cursor's current row on every bind and fills both text views, so the cursor must carry the
 * columns Conversation.fromCursor reads.
 */
package com.android.mms.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.android.mms.R;
import com.android.mms.data.ContactList;
import com.android.mms.data.Conversation;
import com.android.mms.util.AttachmentHelper;

public class MmsAirWindowListAdapter extends CursorAdapter {
    private final LayoutInflater mFactory;

    public MmsAirWindowListAdapter(Context context, Cursor c) {
        // Auto-requery is off, so the list changes only when its owner supplies a new cursor.
        super(context, c, false /* auto-requery */);
        mFactory = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    		Conversation conv = Conversation.fromCursor(context, cursor, false);
    		ContactList mRecipients = conv.getRecipients(); 
            
    		// Names are joined with ", ", so two recipients A and B show as "A, B".
    		String from = mRecipients.formatNames(", ", false);
            ((TextView) view.findViewById(R.id.modern_quick_reply_from_text)).setText(from); 
            
            AttachmentHelper smMsgParser = AttachmentHelper.getInstance();
            ((TextView) view.findViewById(R.id.modern_quick_reply_message_text)).setText(smMsgParser.formatText(conv.getSnippet()));
            ((TextView) view.findViewById(R.id.modern_quick_reply_message_text)).setMaxLines(1);
     }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list adds the row itself; the parent only supplies
        // layout parameters.
        return mFactory.inflate(R.layout.modern_quick_reply_message_view_list_item, parent, false);
    }
}
