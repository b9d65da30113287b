package com.android.mms.ui;

import com.android.mms.TempFileProvider;

/**
 * Attaches the photo the camera wrote to the scrap file in place of the context menu's page.
 */
class AddPictureToPageRunnable implements Runnable {
    final ComposeMessageActivity activity;

    AddPictureToPageRunnable(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MessageUtils.addImageAttachment(activity, TempFileProvider.SCRAP_CONTENT_URI, false,
                activity.getContextMenuFocusPage(), activity.mWorkingMessage, activity.mAttachmentHandler,
                activity.dialogCallback);
    }
}
