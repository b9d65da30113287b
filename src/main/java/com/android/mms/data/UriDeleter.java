/*
 * Runs one provider delete on a background thread with a URI and where clause captured at
 * construction.
 */
package com.android.mms.data;

import android.database.sqlite.SqliteWrapper;
import android.net.Uri;

class UriDeleter implements Runnable {
    final WorkingMessagePad pad;
    final String selection;
    final String[] selectionArgs;
    final Uri uri;

    @Override
    public void run() {
        // selection and selectionArgs go to the delete unchanged, so any placeholders must line up
        // with the arguments.
        SqliteWrapper.delete(pad.mActivity, pad.mContentResolver, uri, selection, selectionArgs);
    }

    /**
     * Argument order is uri, then where clause, then its arguments.
     */
    UriDeleter(WorkingMessagePad workingMessagePad, Uri targetUri, String where, String whereArgs[]) {
        pad = workingMessagePad;
        uri = targetUri;
        selection = where;
        selectionArgs = whereArgs;
    }
}
