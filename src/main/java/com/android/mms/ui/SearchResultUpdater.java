package com.android.mms.ui;

import android.widget.TextView;

import com.android.mms.data.Contact;
import com.android.mms.data.ConversationListener;

/**
 * Refreshes the search list when a contact's data changes. It looks up the TextView mapped to that
 * contact in the activity's contactViews and sets its new display text; contacts with no mapped
 * view are ignored.
 */
class SearchResultUpdater implements ConversationListener {
    final SearchActivity activity;

    SearchResultUpdater(SearchActivity activity) {
        this.activity = activity;
    }

    public void onUpdate(Contact updated) {
        TextView textView = (TextView) activity.contactViews.get(updated);
        if (textView != null) {
            textView.setText(updated.getDisplayText());
        }
    }
}
