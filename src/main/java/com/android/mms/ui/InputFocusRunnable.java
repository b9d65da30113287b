/*
 * When the recipients editor's focus mode is 1, moves input focus to the attachment editor if it
 * is shown, and otherwise to the text editor if that is shown. Neither is focused while the input
 * method is in fullscreen mode; a missing InputMethodManager counts as not fullscreen.
 */
package com.android.mms.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class InputFocusRunnable implements Runnable {
    final ComposeMessageActivity activity;

    InputFocusRunnable(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.recipientsEditor.getFocusMode() == 1) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The attachment editor wins when both are visible; the text editor is tried only when
            // the attachment editor is hidden or null.
            if (activity.mAttachmentEditor != null && activity.mAttachmentEditor.isShown()) {
                if (imm == null || !imm.isFullscreenMode()) {
                    activity.mAttachmentEditor.focusAttachment();
                }
            } else if (activity.mTextEditor != null && activity.mTextEditor.isShown()) {
                if (imm == null || !imm.isFullscreenMode()) {
                    activity.mTextEditor.requestFocus();
                }
            }
        }
    }
}
