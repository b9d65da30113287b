/*
 * Connects the search field to the filter fragment. Each change in text either starts filtering
 * or, when the text is emptied, posts a coalesced full-list reload. Submitting hides the soft
 * keyboard and removes focus, without running another search.
 */
package com.android.mms.ui;

import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;

class SearchQueryListener2 implements SearchView.OnQueryTextListener {
        final FilterSearchFragment mFragment;

        SearchQueryListener2(FilterSearchFragment fragment) {
            this.mFragment = fragment;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (TextUtils.isEmpty(newText)) {
                mFragment.mHandler.removeMessages(6);
                mFragment.mHandler.sendEmptyMessage(6);
            } else {
                mFragment.applyFilter(newText);
            }
            // Returning false leaves the search view's own handling of text changes in place.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            ((InputMethodManager)mFragment.getActivity().getSystemService("input_method")).hideSoftInputFromWindow(mFragment.searchView.getWindowToken(), 0);
            mFragment.searchView.clearFocus();
            return true;
        }
    }
