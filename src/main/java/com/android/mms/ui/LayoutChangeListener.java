package com.android.mms.ui;

import android.view.View;

/**
 * Sizes the space below the last conversation again once the list is laid out anew.
 */
class LayoutChangeListener implements View.OnLayoutChangeListener {
    final ConversationListFragment fragment;

    LayoutChangeListener(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        fragment.refreshListLater();
    }
}
