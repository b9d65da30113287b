/*
 * Callbacks for media loading: a Uri-ready call, a success flag, and a done query.
 */
package com.android.mms.util;

import android.net.Uri;

public interface MediaLoadCallback {
    boolean isDone();

    void onFinished(boolean success);

    void onMediaReady(Uri uri);
}
