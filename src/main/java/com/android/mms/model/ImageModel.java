package com.android.mms.model;

import android.content.Context;
import android.net.Uri;

import com.android.mms.ExceedMessageSizeException;
import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.ui.UriImage;
import com.android.mms.util.BitmapHolder;
import com.android.mms.util.ResultCallback;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.PduPersister;

/**
 * The picture of a slide. Its bitmap is loaded through the thumbnail cache; isLoaded tells
 * whether the last load has come back.
 */
public class ImageModel extends RegionMedia implements ResultCallback<BitmapHolder> {
    private int mWidth;
    private int mHeight;
    private boolean mLoaded;
    private ResultCallback<BitmapHolder> mLoadCallback;

    ImageModel(Context context, String contentType, String src, Uri uri) {
        super(context, contentType, src, uri, "Image");
    }

    public ImageModel(Context context, Uri uri) {
        super(context, uri, "Image");
        UriImage image = new UriImage(context, uri);
        mWidth = image.getWidth();
        mHeight = image.getHeight();
        if (mContentType == null) {
            mContentType = image.getContentType();
        }
        checkContentRestriction();
        checkResolution();
    }

    public void checkContentRestriction() {
        ContentRestrictionFactory.getInstance().checkImageContentType(mContentType);
    }

    public void checkResolution() {
        ContentRestrictionFactory.getInstance().checkResolution(mWidth, mHeight);
    }

    /**
     * Loads the bitmap; the callback, if any, gets it on the main thread.
     */
    public void load(ResultCallback<BitmapHolder> callback) {
        mLoadCallback = callback;
        MmsApp.getInstance().getSecondaryCacheManager().loadThumbnail(mUri, false, this);
    }

    public void setLoadCallback(ResultCallback<BitmapHolder> callback) {
        mLoadCallback = callback;
    }

    @Override
    public void onComplete(BitmapHolder result, Throwable exception) {
        mLoaded = exception == null;
        if (mLoadCallback != null) {
            mLoadCallback.onComplete(result, exception);
        }
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /**
     * Gives up the loaded bitmap and any load still running.
     */
    public void release() {
        mLoaded = false;
        mLoadCallback = null;
        MmsApp.getInstance().getSecondaryCacheManager().detachCallback(this);
    }

    @Override
    public void recycle() {
        release();
        super.recycle();
    }

    /**
     * Scales and compresses the picture into byteLimit bytes and stores it as a new part of the
     * message. The limits are swapped for a portrait picture, so it is scaled as little as
     * possible.
     */
    void resize(int byteLimit, long messageId) throws MmsException {
        UriImage image = new UriImage(mContext, mUri);
        int widthLimit = MmsConfig.getMaxImageWidth();
        int heightLimit = MmsConfig.getMaxImageHeight();
        if (image.getHeight() > image.getWidth()) {
            int temp = widthLimit;
            widthLimit = heightLimit;
            heightLimit = temp;
        }
        if (mSize <= byteLimit && image.getWidth() <= widthLimit
                && image.getHeight() <= heightLimit) {
            return;
        }
        PduPart part = image.getResizedImageAsPart(widthLimit, heightLimit, byteLimit);
        if (part == null) {
            throw new ExceedMessageSizeException("Cannot fit the picture into the message: " + mUri);
        }
        mContentType = new String(part.getContentType());
        part.setContentLocation(mSrc.getBytes());
        mSize = part.getData().length;
        mUri = PduPersister.getPduPersister(mContext).persistPart(part, messageId, null);
    }
}
