package com.android.mms.ui;

import android.content.Intent;

/**
 * Attaches the picked image in place of the context menu's page.
 */
class AddImageToPageRunnable implements Runnable {
    final ComposeMessageActivity activity;
    final Intent data;

    AddImageToPageRunnable(ComposeMessageActivity activity, Intent data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void run() {
        MessageUtils.addImageAttachment(activity, data.getData(), false, activity.getContextMenuFocusPage(),
                activity.mWorkingMessage, activity.mAttachmentHandler, activity.dialogCallback);
    }
}
