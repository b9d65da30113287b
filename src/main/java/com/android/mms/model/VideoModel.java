package com.android.mms.model;

import android.content.Context;
import android.net.Uri;

import com.android.mms.MmsApp;
import com.android.mms.util.BitmapHolder;
import com.android.mms.util.ResultCallback;

/**
 * The video of a slide. It takes the slide's picture region.
 */
public class VideoModel extends RegionMedia {
    VideoModel(Context context, String contentType, String src, Uri uri) {
        super(context, contentType, src, uri, "Image");
    }

    public VideoModel(Context context, Uri uri) {
        super(context, uri, "Image");
        checkContentRestriction();
    }

    public void checkContentRestriction() {
        ContentRestrictionFactory.getInstance().checkVideoContentType(mContentType);
    }

    /**
     * Loads a frame of the video; the callback gets it on the main thread.
     */
    public void setImageLoadedCallback(ResultCallback<BitmapHolder> callback) {
        MmsApp.getInstance().getSecondaryCacheManager().loadThumbnail(mUri, true, callback);
    }
}
