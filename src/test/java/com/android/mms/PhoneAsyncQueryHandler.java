package com.android.mms;

import android.content.AsyncQueryHandler;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAsyncQueryHandler;

/**
 * Robolectric's AsyncQueryHandler answers on the calling thread; on a phone the answer comes on
 * the handler's own thread, which the large screen's compose pane (querying from a pool thread)
 * relies on. The pad's tests and the start use this host behaviour.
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
}
