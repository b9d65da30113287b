/*
 * Runnable that asks the download manager to build a failure text for the message URI and shows it
 * as a long toast. If building the text throws MmsException, the error is logged and no toast
 * appears.
 */
package com.android.mms.util;

import android.net.Uri;
import android.widget.Toast;

import com.google.android.mms.MmsException;

class UriErrorToast implements Runnable {
    final MmsDownloadManager host;
    final Uri uri;

    UriErrorToast(MmsDownloadManager host, Uri uri) {
        this.host = host;
        this.uri = uri;
    }

    @Override
    public void run() {
        try {
            Toast.makeText(host.mContext,
                    host.buildFailureNotification(uri),
                    Toast.LENGTH_LONG).show();
        } catch (MmsException e) {
            MmsLog.e("DownloadManager", e.getMessage(), e);
        }
    }
}
