/*
 * Deletes every row at the obsolete-threads URI, reaching the pad through an AsyncMmsDraftUpdater;
 * that updater starts it on a new thread after a save.
 */
package com.android.mms.data;

import android.database.sqlite.SqliteWrapper;
import android.provider.Telephony;

class ObsoleteThreadsCleanerTask implements Runnable {
    final AsyncMmsDraftUpdater updater;

    @Override
    public void run() {
        // No selection is given, so the delete is unfiltered.
        SqliteWrapper.delete(updater.pad.mActivity, updater.pad.mContentResolver, Telephony.Threads.OBSOLETE_THREADS_URI, null, null);
    }

    ObsoleteThreadsCleanerTask(AsyncMmsDraftUpdater asyncMmsDraftUpdater) {
        updater = asyncMmsDraftUpdater;
    }
}
