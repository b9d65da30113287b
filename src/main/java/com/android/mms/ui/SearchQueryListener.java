/*
 * Filters the conversation list on every change of the search text.
 */
package com.android.mms.ui;

import android.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {
    final ConversationListFragment fragment;

    SearchQueryListener(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Both callbacks return false, so the SearchView keeps its default handling of text changes
     * and submits.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        fragment.filterConversations(newText);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }
}
