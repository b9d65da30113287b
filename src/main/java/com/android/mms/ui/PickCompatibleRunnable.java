package com.android.mms.ui;

import android.content.Intent;

/**
 * Puts a picked picture on the slide whose context menu asked for it, replacing its picture.
 */
class PickCompatibleRunnable implements Runnable {
    final ComposeMessageFragment fragment;
    final Intent data;

    PickCompatibleRunnable(ComposeMessageFragment fragment, Intent data) {
        this.fragment = fragment;
        this.data = data;
    }

    @Override
    public void run() {
        ComposeUtils.addImageAttachment(fragment.getActivity(), data.getData(), false,
                fragment.getContextMenuFocusPage(), fragment.workingMessage, fragment.bottomPanelHandler,
                fragment.attachmentListener);
    }
}
