package com.android.mms.ui;

/**
 * Keeps the end of the message list in view when the list changes size, as when the keyboard
 * comes up.
 */
class SizeChangeListener2 implements SizeChangedListener {
    final ComposeMessageFragment fragment;

    SizeChangeListener2(ComposeMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        fragment.smoothScrollToEnd(false, h - oldh);
    }
}
