package com.android.mms.transaction.mmsservice;

import android.net.Uri;

/**
 * Told by MmsResultDispatcher how an MMS download ended; pdu is null when it failed.
 */
public interface DownloadListener {
    void onDownloaded(byte[] pdu, Uri notificationUri, boolean autoDownload, String contentLocation,
            boolean fromNotificationTransaction, int messageSize, boolean success);
}
