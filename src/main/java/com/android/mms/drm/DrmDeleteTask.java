/*
 * A Runnable that deletes every row under the DRM content URI; DrmUtils.clearDrmDataAsync runs it
 * on a new background thread.
 */
package com.android.mms.drm;

import android.content.Context;
import android.database.sqlite.SqliteWrapper;

import com.android.mms.util.MmsLog;

final class DrmDeleteTask implements Runnable {
    final Context context;

    DrmDeleteTask(Context context) {
        this.context = context;
    }

    /**
     * Delete all DRM data on DRM content provider
     */
    @Override
    public void run() {
        try {
            // Runtime failures are logged rather than rethrown, so the background thread ends
            // quietly.
            SqliteWrapper.delete(context, context.getContentResolver(), DrmUtils.drmUri, null, null);
        } catch (RuntimeException e) {
            MmsLog.e("DrmUtils", e.getMessage(), e);
        }
    }
}
