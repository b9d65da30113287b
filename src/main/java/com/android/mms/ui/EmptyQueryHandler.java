/*
 * Query handler tied to the compose fragment; its query and delete completion callbacks are empty,
 * so completions reported to it trigger no further work.
 */
package com.android.mms.ui;

import android.content.ContentResolver;
import android.database.Cursor;

import com.android.mms.data.ThreadDeleteHandler;

final class EmptyQueryHandler extends ThreadDeleteHandler {
    final ComposeMessageFragment fragment;

    public EmptyQueryHandler(ComposeMessageFragment fragment, ContentResolver contentResolver) {
        super(contentResolver);
        this.fragment = fragment;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
    }
}
