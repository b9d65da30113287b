/*
 * Fills the text editor with the given text only when the working message has no text yet, so
 * existing text is kept.
 */
package com.android.mms.ui;

class SetTextIfEmptyRunnable implements Runnable {
    final ComposeMessageFragment fragment;
    final String text;

    SetTextIfEmptyRunnable(ComposeMessageFragment fragment, String text) {
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public void run() {
        if (!this.fragment.workingMessage.hasText()) {
            this.fragment.textEditor.setText(this.text);
        }
    }
}
