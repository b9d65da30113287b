/*
 * Binds conversation cursor rows into compact list items that show the recipients and a snippet.
 * Each bind builds a Conversation from the current row, joins the recipient names with ", " and
 * passes the snippet through AttachmentHelper's text formatting before showing it on one line.
 */
package com.android.mms.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.android.mms.data.Conversation;
import com.android.mms.util.AttachmentHelper;
import com.teltario.message.R;

public class ConversationListAdapter2 extends CursorAdapter {
    private final LayoutInflater inflater;

    public ConversationListAdapter2(Context context, Cursor cursor) {
        // Auto-requery is off, so the owner has to supply a fresh cursor before changes show.
        super(context, cursor, false /* auto requery */);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Conversation conv = Conversation.fromCursor(context, cursor, false);

        String from = conv.getRecipients().formatNames(", ", false);
        ((TextView)view.findViewById(R.id.asus_airview_text_recipients)).setText(from);

        // Shared instance, fetched on each bind.
        AttachmentHelper attchHelper = AttachmentHelper.getInstance();

        ((TextView)view.findViewById(R.id.asus_airview_text_snippet))
                .setText(attchHelper.formatText(conv.getSnippet()));
        ((TextView)view.findViewById(R.id.asus_airview_text_snippet))
                .setMaxLines(1);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(
                R.layout.asus_airview_conversation_list_item, parent, false);
    }
}
