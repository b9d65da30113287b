package com.android.mms.ui;

import android.content.Intent;

/**
 * Attaches the picked image at the editor's focused page.
 */
class AddImageToEditorRunnable implements Runnable {
    final ComposeMessageActivity activity;
    final Intent data;

    AddImageToEditorRunnable(ComposeMessageActivity activity, Intent data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void run() {
        MessageUtils.addImageAttachment(activity, data.getData(), true, activity.getMmsEditorFocusPage(),
                activity.mWorkingMessage, activity.mAttachmentHandler, activity.dialogCallback);
    }
}
