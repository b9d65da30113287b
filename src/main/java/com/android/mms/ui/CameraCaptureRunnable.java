/*
 * Creates a temporary .jpg file whose name comes from the current local time, drops any cached
 * thumbnail for its Uri, and attaches it as an image to the focused page of the working message.
 */
package com.android.mms.ui;

import android.net.Uri;
import android.text.format.DateFormat;

import com.android.mms.MmsApp;
import com.android.mms.TempFileProvider;

class CameraCaptureRunnable implements Runnable {
    final ComposeMessageFragment fragment;

    CameraCaptureRunnable(ComposeMessageFragment composeMessageFragment) {
        this.fragment = composeMessageFragment;
    }

    @Override
    public void run() {
        // The name uses the pattern yyyyMMdd_HHmmss, so two captures within the same second pass
        // the same name argument.
        Uri imageUri = TempFileProvider.createTempFileUri(".jpg", DateFormat.format("yyyyMMdd_HHmmss", System.currentTimeMillis()).toString(), this.fragment.getActivity());
        // When no Uri is returned, nothing is evicted or attached.
        if (imageUri == null) {
            return;
        }
        // A thumbnail cached for an earlier capture into the same file is dropped first.
        MmsApp.getInstance().getSecondaryCacheManager().remove(imageUri);
        ComposeUtils.addImageAttachment(this.fragment.getActivity(), imageUri, true, this.fragment.getMmsEditorFocusPage(), this.fragment.workingMessage, this.fragment.bottomPanelHandler, this.fragment.attachmentListener);
    }
}
