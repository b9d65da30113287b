package com.android.mms.ui;

import android.text.TextUtils;

/**
 * Moves the vCard text read by ImportMessagesTask into the editor, once.
 */
class ImportFinishedTask implements Runnable {
    final ComposeMessageActivity activity;

    ImportFinishedTask(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String content = activity.mWorkingMessage.getVCardContent();
        if (!TextUtils.isEmpty(content)) {
            activity.addVCard(content);
            activity.mWorkingMessage.setVCardContent("");
        }
    }
}
