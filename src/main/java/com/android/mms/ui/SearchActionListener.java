/*
 * Sets up and tears down the action-bar search view as its menu item expands and collapses. Menu,
 * focus and keyboard updates are posted to runnables so that they run after the action bar has
 * finished changing.
 */
package com.android.mms.ui;

import android.app.SearchManager;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;

import com.teltario.message.R;

class SearchActionListener implements MenuItem.OnActionExpandListener {
    final ConversationListFragment fragment;

    SearchActionListener(ConversationListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        View actionView = item.getActionView();
        SearchView searchView = (SearchView)actionView.findViewById(R.id.filter_search_action_bar_search_view);
        // Clearing before detaching lets the fragment's query listener see the query become empty;
        // on expand the listener is attached only after clearing, so that clear is not reported.
        searchView.setQuery("", false);
        searchView.setOnQueryTextListener(null);
        if(this.fragment.isTabletLayout) {
        }

        if(actionView.hasFocus()) {
            actionView.clearFocus();
            InputMethodManager inputMethodManager = (InputMethodManager)actionView.getContext().getSystemService("input_method");
            // Flag 2 is HIDE_NOT_ALWAYS; the keyboard is hidden only if the search view held
            // focus.
            inputMethodManager.hideSoftInputFromWindow(actionView.getWindowToken(), 2);
        }

        this.fragment.mHandler.post(new RefreshMenuRunnable(this));
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        SearchView searchView = (SearchView)item.getActionView().findViewById(R.id.filter_search_action_bar_search_view);
        searchView.setQuery("", false);
        searchView.setOnQueryTextListener(this.fragment.queryTextListener);
        searchView.setSubmitButtonEnabled(false);
        SearchView target = searchView;
        // Searchable info comes from the hosting activity's component, so getActivity() must be
        // non-null here.
        SearchManager searchManager = (SearchManager)this.fragment.getActivity().getSystemService("search");
        target.setSearchableInfo(searchManager.getSearchableInfo(this.fragment.getActivity().getComponentName()));
        this.fragment.mHandler.post(new ShowSearchRunnable(this, searchView));
        return true;
    }
}
