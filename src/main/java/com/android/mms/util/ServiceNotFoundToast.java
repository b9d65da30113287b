/*
 * Runnable that shows a long toast with the service-message-not-found string, using the download
 * manager's context; unlike ErrorCodeToast, it does not catch exceptions.
 */
package com.android.mms.util;

import android.widget.Toast;

import com.teltario.message.R;

class ServiceNotFoundToast implements Runnable {
    final MmsDownloadManager host;

    ServiceNotFoundToast(MmsDownloadManager host) {
        this.host = host;
    }

    @Override
    public void run() {
        Toast.makeText(host.mContext,
                R.string.service_message_not_found,
                Toast.LENGTH_LONG).show();
    }
}
