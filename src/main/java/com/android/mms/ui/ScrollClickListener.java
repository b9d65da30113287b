package com.android.mms.ui;

import android.view.View;

/**
 * A tap on the blank space of the composer focuses the editor and toggles the keyboard.
 */
class ScrollClickListener implements View.OnClickListener {
    final ComposeMessageFragment fragment;

    ScrollClickListener(ComposeMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getActiveTextEditor().requestFocus();
        fragment.toggleKeyboard();
    }
}
