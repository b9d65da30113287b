package com.android.mms.ui;

import android.net.Uri;

/**
 * An attachment waiting to be added to the working message: its uri, its mime type and whether it
 * is appended or replaces the current one.
 */
class PendingAttachment {
    final Uri uri;
    final String mimeType;
    final boolean append;

    PendingAttachment(Uri uri, String mimeType, boolean append) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.append = append;
    }
}
