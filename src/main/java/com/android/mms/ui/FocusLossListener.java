/*
 * Focus listener that asks the activity for a delayed refresh each time the view loses focus;
 * gaining focus does nothing.
 */
package com.android.mms.ui;

import android.view.View;

class FocusLossListener implements View.OnFocusChangeListener {
    final ComposeMessageActivity activity;

    FocusLossListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            activity.postDelayedRefresh();
        }
    }
}
