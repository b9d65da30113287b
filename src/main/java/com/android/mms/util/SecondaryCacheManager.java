package com.android.mms.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thumbnails of image and video attachments, kept in memory and in the disk cache ImageCache.
 * Missing ones are made on a background thread; the callbacks waiting for one uri are called on
 * the main thread with a BitmapHolder whose shouldRecycle marks a video frame.
 */
public class SecondaryCacheManager {
    private static final String TAG = "SecondaryCacheManager";
    private static final int THUMBNAIL_SIZE = 256;

    private final Context mContext;
    private final ImageCache mDiskCache;
    private final HashMap<Uri, SoftReference<Bitmap>> mCache = new HashMap<Uri, SoftReference<Bitmap>>();
    private final PendingLoads mPending = new PendingLoads();
    private final ExecutorService mExecutor =
            Executors.newSingleThreadExecutor(new NamedThreadFactory("thumbnail-loader"));

    public SecondaryCacheManager(Context context) {
        mContext = context;
        mDiskCache = new ImageCache(context);
    }

    public MediaLoadCallback loadThumbnail(final Uri uri, final boolean isVideo,
            ResultCallback<BitmapHolder> callback) {
        UriResultListener future = new UriResultListener(this, callback);
        Bitmap cached = null;
        synchronized (mCache) {
            SoftReference<Bitmap> ref = mCache.get(uri);
            if (ref != null) {
                cached = ref.get();
            }
        }
        if (cached != null) {
            future.onFinished(true);
            callback.onComplete(new BitmapHolder(cached, isVideo), null);
            return future;
        }
        if (mPending.add(uri, callback)) {
            mExecutor.execute(new Runnable() {
                public void run() {
                    load(uri, isVideo);
                }
            });
        }
        return future;
    }

    private void load(final Uri uri, final boolean isVideo) {
        Bitmap bitmap = null;
        Throwable error = null;
        try {
            CachedBytes stored = mDiskCache.get(uri.toString(), 0);
            if (stored != null) {
                bitmap = BitmapFactory.decodeByteArray(stored.mData, stored.mOffset,
                        stored.mData.length - stored.mOffset);
            }
            if (bitmap == null) {
                bitmap = isVideo ? createVideoThumbnail(uri) : createImageThumbnail(uri);
                if (bitmap != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    mDiskCache.put(uri.toString(), 0, out.toByteArray());
                }
            }
            if (bitmap != null) {
                synchronized (mCache) {
                    mCache.put(uri, new SoftReference<Bitmap>(bitmap));
                }
            }
        } catch (Exception e) {
            MmsLog.error(TAG, "Failed to make the thumbnail of " + uri, e);
            error = e;
        }
        final BitmapHolder holder = bitmap == null ? null : new BitmapHolder(bitmap, isVideo);
        final Throwable failure = bitmap == null && error == null
                ? new IllegalArgumentException("no thumbnail for " + uri) : error;
        mPending.deliver(uri, holder, failure);
    }

    private Bitmap createImageThumbnail(Uri uri) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = mContext.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= THUMBNAIL_SIZE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        in = mContext.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private Bitmap createVideoThumbnail(Uri uri) throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mContext, uri);
            return retriever.getFrameAtTime(-1);
        } finally {
            retriever.release();
        }
    }

    /**
     * Called when a request is given up: its callback is no longer called.
     */
    public void detachCallback(ResultCallback callback) {
        mPending.remove(callback);
    }

    // The file behind the uri changed (a new capture, an edited slide): its thumbnail is made anew.
    public void remove(Uri uri) {
        synchronized (mCache) {
            mCache.remove(uri);
        }
        mDiskCache.put(uri.toString(), 0, new byte[0]);
    }

    public void clear() {
        synchronized (mCache) {
            mCache.clear();
        }
        mDiskCache.clear();
    }

    public void onLowMemory() {
        synchronized (mCache) {
            mCache.clear();
        }
    }
}
