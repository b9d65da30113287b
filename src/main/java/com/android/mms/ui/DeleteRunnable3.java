/*
 * Runnable that deletes the rows matching the stored selection and arguments from the given
 * content URI. It goes through SqliteWrapper.delete with the context's content resolver, and the
 * returned row count is discarded.
 */
package com.android.mms.ui;

import android.content.Context;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;

final class DeleteRunnable3 implements Runnable {
  final Context context;
  final Uri uri;
  final String selection;
  final String[] selectionArgs;

  DeleteRunnable3(Context context, Uri uri, String selection, String[] selectionArgs) {
    this.context = context;
    this.uri = uri;
    this.selection = selection;
    this.selectionArgs = selectionArgs;
  }

  @Override
  public void run() {
    SqliteWrapper.delete(this.context, this.context.getContentResolver(),
            this.uri, this.selection, this.selectionArgs);
  }
}
