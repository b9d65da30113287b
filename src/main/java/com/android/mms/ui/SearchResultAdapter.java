/*
 * Fills search result rows from a cursor. Each row shows the contact name for its address and the
 * message snippet with the owner's query. Column indexes come from the caller, so the adapter
 * follows whatever projection the owning SearchQueryHandler used. Each bound row gets a
 * SearchResultClickListener that holds that row's thread and message ids.
 */
package com.android.mms.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.android.mms.data.Contact;
import com.teltario.message.R;

class SearchResultAdapter extends CursorAdapter {
    final SearchQueryHandler owner;
    /**
     * Positions of the needed columns in the cursor, fixed at construction.
     */
    final int addressColumn, snippetColumn, threadIdColumn, messageIdColumn;

    SearchResultAdapter(SearchQueryHandler owner, Context context, Cursor cursor, boolean autoRequery,
            int addressColumn, int snippetColumn, int threadIdColumn, int messageIdColumn) {
        super(context, cursor, autoRequery);
        this.owner = owner;
        this.addressColumn = addressColumn;
        this.snippetColumn = snippetColumn;
        this.threadIdColumn = threadIdColumn;
        this.messageIdColumn = messageIdColumn;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView title = (TextView)view.findViewById(R.id.title);
        SearchActivity.TextViewSnippet subTitle =
            (SearchActivity.TextViewSnippet)view.findViewById(R.id.subtitle);

        String address = cursor.getString(addressColumn);
        // A null address gives an empty title.
        Contact contact = (address != null ? Contact.get(address, false) : null);
        title.setText(contact != null ? contact.getName() : "");

        String snippet = cursor.getString(snippetColumn);
        // The snippet view receives the owner's current query along with the text.
        subTitle.setText(snippet, owner.query);

        long threadId = cursor.getLong(threadIdColumn);
        long messageId = cursor.getLong(messageIdColumn);
        // A new listener is set on every bind because list rows are reused for different cursor
        // positions. The ids are read now, while the cursor sits on this row.
        view.setOnClickListener(new SearchResultClickListener(this, threadId, messageId));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.search_item, parent, false);
    }
}
