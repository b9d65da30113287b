package com.android.mms.transaction.mmsservice;

import android.net.Uri;

/**
 * Told by MmsResultDispatcher how a sent MMS ended.
 */
public interface SentListener {
    void onSent(Uri messageUri, boolean success);
}
