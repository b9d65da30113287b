package com.android.mms.ui;

/**
 * Posted when a separator was typed into the recipients editor, so that the recipient before it
 * becomes a chip once the text change is over.
 */
class FlushRecipientsRunnable implements Runnable {
    final RecipientsEditor editor;

    FlushRecipientsRunnable(RecipientsEditor editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        editor.flushPending();
    }
}
