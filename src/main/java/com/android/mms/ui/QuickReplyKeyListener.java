/*
 * Hooks the dialog's back key so pressing it first deletes the current and checked threads through
 * deleteThreads.
 */
package com.android.mms.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class QuickReplyKeyListener implements DialogInterface.OnKeyListener {
    final QuickReplyDialogFragment fragment;
    QuickReplyKeyListener(QuickReplyDialogFragment frag) {
        fragment = frag;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the key-down event triggers deletion, so the matching key-up does not start a
        // second batch delete.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            fragment.deleteThreads(fragment.threadId);
        }
        // Returning false leaves the event unconsumed, so the dialog still handles back normally.
        return false;
    }
}
