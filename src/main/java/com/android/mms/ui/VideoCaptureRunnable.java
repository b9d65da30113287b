/*
 * Creates a temporary .jpg file Uri named by the current time in milliseconds, rebuilds it as a
 * file Uri and attaches it as an image to the focused page of the working message.
 */
package com.android.mms.ui;

import android.net.Uri;

import com.android.mms.MmsApp;
import com.android.mms.TempFileProvider;

import java.io.File;

class VideoCaptureRunnable implements Runnable {
    final ComposeMessageFragment fragment;

    VideoCaptureRunnable(ComposeMessageFragment composeMessageFragment) {
        this.fragment = composeMessageFragment;
    }

    @Override
    public void run() {
        // Strip the "file:///" prefix to get a plain path
        Uri tempUri = TempFileProvider.createTempFileUri(".jpg", String.valueOf(System.currentTimeMillis()), this.fragment.getActivity());
        // When no Uri is returned, nothing is evicted or attached.
        if (tempUri == null) {
            return;
        }
        // The string must start with the 8-character prefix; only the rest is kept and turned back
        // into a file Uri.
        String uriStr = tempUri.toString().substring(8);
        Uri imageUri = Uri.fromFile(new File(uriStr));
        // Any cached thumbnail for the rebuilt Uri is evicted before attaching.
        MmsApp.getInstance().getSecondaryCacheManager().remove(imageUri);
        ComposeUtils.addImageAttachment(this.fragment.getActivity(), imageUri, false, this.fragment.getMmsEditorFocusPage(), this.fragment.workingMessage, this.fragment.bottomPanelHandler, this.fragment.attachmentListener);
    }
}
