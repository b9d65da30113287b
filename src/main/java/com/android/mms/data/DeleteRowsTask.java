/*
 * Wraps one content-provider delete against the draft's content resolver in a Runnable, so the
 * caller decides when and where it runs.
 */
package com.android.mms.data;

import android.database.sqlite.SqliteWrapper;
import android.net.Uri;

class DeleteRowsTask implements Runnable {
    final WorkingMessage draftController;
    final Uri uri;
    final String selection;
    final String[] selectionArgs;

    DeleteRowsTask(WorkingMessage this$0, Uri uri, String selection, String[] args) {
        super();
        draftController = this$0;
        this.uri = uri;
        this.selection = selection;
        this.selectionArgs = args;
    }

    @Override
    public void run() {
        // The selection and arguments pass through unchanged, and a null selection asks the
        // provider to delete every row under the URI.
        SqliteWrapper.delete(draftController.mActivity, draftController.mContentResolver, uri, selection, selectionArgs);
    }
}
