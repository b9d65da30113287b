/*
 * Focus listener that copies each focus change of the view into the activity's focusOnResume flag:
 * true on gain, false on loss.
 */
package com.android.mms.ui;

import android.view.View;

class FocusStateListener implements View.OnFocusChangeListener {
    final ComposeMessageActivity activity;

    FocusStateListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        activity.focusOnResume = hasFocus;
    }
}
