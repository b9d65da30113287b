package com.android.mms.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.mms.model.SlideshowModel;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.MultimediaMessagePdu;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduPersister;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the PDUs (and slideshows) of MMS messages in memory. Missing entries are loaded on a
 * background thread; the callbacks waiting for one uri are called on the main thread.
 */
public class MemoryCacheManager {
    private static final String TAG = "MemoryCacheManager";

    private final Context mContext;
    private final HashMap<Uri, PduLoadResult> mCache = new HashMap<Uri, PduLoadResult>();
    private final PendingLoads mPending = new PendingLoads();
    private final HashSet<Uri> mSlideshowWanted = new HashSet<Uri>();
    private final ExecutorService mExecutor =
            Executors.newSingleThreadExecutor(new NamedThreadFactory("pdu-loader"));

    public MemoryCacheManager(Context context) {
        mContext = context;
    }

    /**
     * A cached result that has what is asked for goes to the callback at once; otherwise the
     * callback waits for the load. The returned handle cancels the wait.
     */
    public MediaLoadCallback loadPdu(final Uri uri, final boolean requestSlideshow,
            final ResultCallback callback) {
        final PduLoadFuture future = new PduLoadFuture(uri, callback);
        PduLoadResult cached;
        synchronized (mCache) {
            cached = mCache.get(uri);
        }
        if (cached != null && (cached.slideshow != null || !requestSlideshow)) {
            future.onFinished(true);
            callback.onComplete(cached, null);
            return future;
        }
        boolean first;
        synchronized (mSlideshowWanted) {
            first = mPending.add(uri, callback);
            if (!first && requestSlideshow) {
                mSlideshowWanted.add(uri);
            }
        }
        if (first) {
            mExecutor.execute(new Runnable() {
                public void run() {
                    load(uri, requestSlideshow);
                }
            });
        }
        return future;
    }

    private void load(final Uri uri, boolean requestSlideshow) {
        PduLoadResult result = null;
        Throwable error = null;
        try {
            GenericPdu pdu = PduPersister.getPduPersister(mContext).load(uri);
            SlideshowModel slideshow = null;
            if (requestSlideshow && pdu instanceof MultimediaMessagePdu) {
                slideshow = SlideshowModel.createFromUri(mContext, uri);
            }
            result = new PduLoadResult();
            result.pdu = pdu;
            result.slideshow = slideshow;
            if (pdu != null && pdu.getMessageType() == PduHeaders.MESSAGE_TYPE_SEND_REQ) {
                loadReports(uri, result);
            }
            synchronized (mCache) {
                mCache.put(uri, result);
            }
        } catch (Exception e) {
            MmsLog.error(TAG, "Failed to load " + uri, e);
            error = e;
        }
        final PduLoadResult loaded = result;
        final Throwable failure = error;
        synchronized (mSlideshowWanted) {
            if (mSlideshowWanted.remove(uri) && !requestSlideshow && failure == null) {
                mExecutor.execute(new Runnable() {
                    public void run() {
                        load(uri, true);
                    }
                });
                return;
            }
            mPending.deliver(uri, loaded, failure);
        }
    }

    // Delivery and read reports of a sent message are stored beside it, with the same m_id.
    private void loadReports(Uri uri, PduLoadResult result) {
        Uri boxUri = uri.buildUpon().path(uri.getPath().substring(0,
                uri.getPath().lastIndexOf('/'))).build();
        Cursor c = mContext.getContentResolver().query(uri, new String[] { "m_id" }, null, null,
                null);
        String messageId = null;
        if (c != null) {
            if (c.moveToFirst()) {
                messageId = c.getString(0);
            }
            c.close();
        }
        if (messageId == null) {
            return;
        }
        c = mContext.getContentResolver().query(boxUri, new String[] { "m_type" },
                "m_id = ? AND m_type IN (" + PduHeaders.MESSAGE_TYPE_DELIVERY_IND + ", "
                        + PduHeaders.MESSAGE_TYPE_READ_ORIG_IND + ")",
                new String[] { messageId }, null);
        if (c != null) {
            while (c.moveToNext()) {
                if (c.getInt(0) == PduHeaders.MESSAGE_TYPE_DELIVERY_IND) {
                    result.deliveryReceived = true;
                } else {
                    result.readReceived = true;
                }
            }
            c.close();
        }
    }

    public void remove(Uri uri) {
        synchronized (mCache) {
            mCache.remove(uri);
        }
    }

    public void clear() {
        synchronized (mCache) {
            mCache.clear();
        }
    }

    public void onLowMemory() {
        clear();
    }

    /**
     * Handle of one request. Cancelling it drops the callback and the cached entry, so the next
     * request loads the message again.
     */
    private class PduLoadFuture implements MediaLoadCallback {
        private final Uri mUri;
        private final ResultCallback mCallback;
        private boolean mDone;

        PduLoadFuture(Uri uri, ResultCallback callback) {
            mUri = uri;
            mCallback = callback;
        }

        public boolean isDone() {
            return mDone;
        }

        public void onFinished(boolean success) {
            mDone = success;
        }

        public void onMediaReady(Uri uri) {
            mPending.remove(mCallback);
            remove(uri);
        }
    }
}
