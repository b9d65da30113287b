/*
 * Receives the finished message search query and shows the result. It sets the activity title to
 * the plural result count with the query. It then installs a SearchResultAdapter over the returned
 * cursor, using column indexes looked up by name, focuses the list, and records a search with
 * results in the recent suggestions.
 */
package com.android.mms.ui;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.SearchRecentSuggestions;
import android.widget.ListView;

import com.android.mms.MmsApp;
import com.teltario.message.R;

class SearchQueryHandler extends AsyncQueryHandler {
    final SearchActivity activity;
    final String query;
    final ListView listView;

    SearchQueryHandler(SearchActivity activity,
            ContentResolver cr,
            String query,
            ListView listView) {
        super(cr);

        this.activity = activity;
        this.query = query;
        this.listView = listView;
    }

    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // A null cursor is reported as zero results, and no adapter is installed.
        if (cursor == null) {
            activity.setTitle(activity.getResources().getQuantityString(R.plurals.search_results_title,
                    0, 0, query));
            return;
        }
        // getColumnIndex returns -1 for a column the cursor lacks. The indexes go to the adapter
        // in the order address, body, thread ID, ID.
        int columnThreadId = cursor.getColumnIndex("thread_id");
        int columnAddress = cursor.getColumnIndex("address");
        int columnBody = cursor.getColumnIndex("body");
        int columnId = cursor.getColumnIndex("_id");

        int count = cursor.getCount();
        activity.setTitle(activity.getResources().getQuantityString(R.plurals.search_results_title,
                count, count, query));

        activity.setListAdapter(new SearchResultAdapter(this, activity, cursor, false,
                columnAddress, columnBody, columnThreadId, columnId));

        listView.setFocusable(true);
        listView.setFocusableInTouchMode(true);
        listView.requestFocus();

        // Searches with no results are not added to the search history.
        if (count > 0) {
            SearchRecentSuggestions recent =
                    ((MmsApp)activity.getApplication()).getRecentSuggestions();
            if (recent != null) {
                recent.saveRecentQuery(query,
                        activity.getString(R.string.search_history, count, query));
            }
        }
    }

}
