/*
 * Runs after the search action expands: redraws the options menu if the fragment is attached, then
 * focuses the search view and asks for the soft keyboard.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;

class ShowSearchRunnable implements Runnable {
    final SearchActionListener owner;
    final SearchView searchView;

    ShowSearchRunnable(SearchActionListener owner, SearchView searchView) {
        super();
        this.owner = owner;
        this.searchView = searchView;
    }

    @Override
    public void run() {
        Activity activity = this.owner.fragment.getActivity();
        if(activity != null) {
            activity.invalidateOptionsMenu();
        }

        // Focus comes first because the input method shows for the focused view; flag 1 is
        // SHOW_IMPLICIT.
        this.searchView.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager)this.searchView.getContext().getSystemService("input_method");
        inputMethodManager.showSoftInput(this.searchView, 1);
    }
}
