package com.android.mms;

import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAsyncQueryHandler;

/**
 * Robolectric's AsyncQueryHandler answers on the calling thread; on a phone each operation (query,
 * insert, update, delete) leaves the caller's thread and its answer comes on the handler's own
 * thread, which the compose screens (deleting or querying from a pool thread) rely on. The host
 * hands each operation to the handler's thread, which runs it and answers there.
 */
@Implements(AsyncQueryHandler.class)
public class PhoneAsyncQueryHandler extends ShadowAsyncQueryHandler {
    @RealObject AsyncQueryHandler real;

    @Implementation
    @Override
    protected void startQuery(int token, Object cookie, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String orderBy) {
        real.post(() -> super.startQuery(token, cookie, uri, projection, selection, selectionArgs, orderBy));
    }

    @Implementation
    @Override
    protected void startInsert(int token, Object cookie, Uri uri, ContentValues values) {
        real.post(() -> super.startInsert(token, cookie, uri, values));
    }

    @Implementation
    @Override
    protected void startUpdate(int token, Object cookie, Uri uri, ContentValues values,
            String selection, String[] selectionArgs) {
        real.post(() -> super.startUpdate(token, cookie, uri, values, selection, selectionArgs));
    }

    @Implementation
    @Override
    protected void startDelete(int token, Object cookie, Uri uri, String selection, String[] selectionArgs) {
        real.post(() -> super.startDelete(token, cookie, uri, selection, selectionArgs));
    }
}
