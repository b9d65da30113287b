package com.android.mms.ui;

/**
 * Puts text read from a shared file into the editor, unless the message already has text.
 */
class SelectedTextRunnable implements Runnable {
    final ComposeMessageActivity activity;
    final String text;

    SelectedTextRunnable(ComposeMessageActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        if (!activity.mWorkingMessage.hasText()) {
            activity.mTextEditor.setText(text);
        }
    }
}
