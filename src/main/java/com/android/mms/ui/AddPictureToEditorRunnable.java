package com.android.mms.ui;

import com.android.mms.TempFileProvider;

/**
 * Attaches the photo the camera wrote to the scrap file at the editor's focused page.
 */
class AddPictureToEditorRunnable implements Runnable {
    final ComposeMessageActivity activity;

    AddPictureToEditorRunnable(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MessageUtils.addImageAttachment(activity, TempFileProvider.SCRAP_CONTENT_URI, true,
                activity.getMmsEditorFocusPage(), activity.mWorkingMessage, activity.mAttachmentHandler,
                activity.dialogCallback);
    }
}
