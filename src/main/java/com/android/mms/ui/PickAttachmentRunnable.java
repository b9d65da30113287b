package com.android.mms.ui;

import android.content.Intent;

/**
 * Adds a picked picture to the slide the editor is on.
 */
class PickAttachmentRunnable implements Runnable {
    final ComposeMessageFragment fragment;
    final Intent data;

    PickAttachmentRunnable(ComposeMessageFragment fragment, Intent data) {
        this.fragment = fragment;
        this.data = data;
    }

    @Override
    public void run() {
        ComposeUtils.addImageAttachment(fragment.getActivity(), data.getData(), true,
                fragment.getMmsEditorFocusPage(), fragment.workingMessage, fragment.bottomPanelHandler,
                fragment.attachmentListener);
    }
}
