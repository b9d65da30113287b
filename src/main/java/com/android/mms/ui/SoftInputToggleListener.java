/*
 * Click listener that focuses the activity's focusable editor and toggles the soft keyboard,
 * opening it if hidden and closing it if shown; with no editor it does nothing.
 */
package com.android.mms.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SoftInputToggleListener implements View.OnClickListener {
    final ComposeMessageActivity activity;

    SoftInputToggleListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.getFocusableEditor() != null) {
            activity.getFocusableEditor().requestFocus();
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS means a keyboard the user opened explicitly is not closed by this
            // toggle.
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
