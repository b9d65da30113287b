/*
 * Runs after each list filter pass. It clears any pending "loading" or "no conversations"
 * empty-text updates and shows "no conversations" when the filtered adapter is empty. It then
 * syncs the conversation adapter's highlight text with the current search field.
 */
package com.android.mms.ui;

import android.text.TextUtils;
import android.widget.Filter;
import android.widget.ListAdapter;

class FilterCompleteListener implements Filter.FilterListener {
        final FilterSearchFragment mFragment;

        FilterCompleteListener(FilterSearchFragment fragment) {
            this.mFragment = fragment;
        }

        @Override
        public void onFilterComplete(int count) {
            boolean setFilter = true;
            // Codes 3 and 4 are both removed first, so a "loading" text queued earlier cannot
            // overwrite the result of this pass.
            mFragment.mHandler.removeMessages(3);
            mFragment.mHandler.removeMessages(4);
            ListAdapter listAdapter = mFragment.getListAdapter();
            if (listAdapter != null && listAdapter.getCount() == 0) {
                mFragment.mHandler.sendEmptyMessage(4);
            }
            // A non-empty query is passed to the adapter as filter text. An empty query clears it,
            // so the list stops marking matches. Nothing changes when the search view is null.
            if (listAdapter instanceof ConversationListAdapter) {
                ConversationListAdapter adapter = (ConversationListAdapter) listAdapter;
                if (mFragment.searchView != null) {
                    CharSequence query = mFragment.searchView.getQuery();
                    boolean hasText;
                    if (TextUtils.isEmpty(query)) {
                        hasText = false;
                    } else {
                        hasText = true;
                    }
                    if (!hasText) {
                        setFilter = false;
                    }
                    if (setFilter) {
                        adapter.setFilterText(query.toString());
                    } else {
                        adapter.clearFilterText();
                    }
                }
            }
        }
    }
