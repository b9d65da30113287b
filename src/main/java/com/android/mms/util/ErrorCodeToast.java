/*
 * Runnable that shows a long toast whose text is the string resource id held in errorCode, using
 * the download manager's context, and logs rather than rethrows any exception.
 */
package com.android.mms.util;

import android.widget.Toast;

class ErrorCodeToast implements Runnable {
    final MmsDownloadManager host;
    final int errorCode;

    ErrorCodeToast(MmsDownloadManager host, int errorCode) {
        this.host = host;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        try {
            // show the error message resource as a toast
            Toast.makeText(host.mContext, errorCode, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            MmsLog.e("DownloadManager", "Caught an exception in showErrorCodeToast");
        }
    }
}
