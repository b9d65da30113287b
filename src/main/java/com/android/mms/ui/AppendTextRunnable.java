/*
 * Appends text to the compose editor, after any existing working-message text, with a blank line
 * between them.
 */
package com.android.mms.ui;

import android.text.TextUtils;

class AppendTextRunnable implements Runnable {
    final ComposeMessageFragment fragment;
    final String text;

    AppendTextRunnable(ComposeMessageFragment fragment, String str) {
        this.fragment = fragment;
        this.text = str;
    }

    @Override
    public void run() {
        StringBuilder sb = null;
        // Empty or null current text means the new text replaces the editor content directly; for
        // example, "Hi" plus "Bye" gives "Hi\n\nBye".
        if (!TextUtils.isEmpty(this.fragment.workingMessage.getText())) {
            sb = new StringBuilder();
            sb.append(this.fragment.workingMessage.getText() + "\n\n");
        }
        this.fragment.textEditor.setText(sb != null ? sb.toString() + this.text : this.text);
    }
}
