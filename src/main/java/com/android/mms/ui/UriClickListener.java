/*
 * Dialog button handler that asks the fragment to copy the attachments identified by the stored
 * URI to the SD card when the URI is not null, then dismisses the dialog.
 */
package com.android.mms.ui;

import android.content.DialogInterface;
import android.net.Uri;

class UriClickListener implements DialogInterface.OnClickListener {
    final ComposeMessageFragment fragment;
    private Uri mUri = null;

    public UriClickListener(ComposeMessageFragment fragment, Uri uri) {
        this.fragment = fragment;
        this.mUri = uri;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.mUri != null) {
            this.fragment.copyAttachmentsToSdcard(this.mUri);
        }
        dialog.dismiss();
    }
}
