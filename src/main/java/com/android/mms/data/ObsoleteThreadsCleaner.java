/*
 * Deletes every row at the obsolete-threads URI using the pad's activity and content resolver.
 */
package com.android.mms.data;

import android.database.sqlite.SqliteWrapper;
import android.provider.Telephony;

class ObsoleteThreadsCleaner implements Runnable {
    final WorkingMessagePad pad;

    @Override
    public void run() {
        // Null selection and arguments place no filter on the delete.
        SqliteWrapper.delete(pad.mActivity, pad.mContentResolver, Telephony.Threads.OBSOLETE_THREADS_URI, null, null);
    }

    ObsoleteThreadsCleaner(WorkingMessagePad workingMessagePad) {
        pad = workingMessagePad;
    }
}
