package com.android.mms.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.android.mms.util.MmsLog;
import com.google.android.mms.ContentType;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * One part of a slide: its content type, its name in the message (src) and where its data is.
 */
public abstract class MediaModel extends MediaModel2 {
    private static final String TAG = "Mms/media";

    protected final Context mContext;
    protected String mContentType;
    protected String mSrc;
    protected Uri mUri;
    protected int mSize;

    protected MediaModel(Context context, String contentType, String src, Uri uri) {
        mContext = context;
        mContentType = contentType;
        mSrc = src;
        mUri = uri;
        if (uri != null) {
            mSize = readSize();
        }
    }

    /**
     * A picked file: the type comes from its provider, or else from the extension of its name.
     */
    protected MediaModel(Context context, Uri uri) {
        this(context, context.getContentResolver().getType(uri), displayName(context, uri), uri);
        if (mContentType == null && mSrc != null) {
            mContentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    mSrc.substring(mSrc.lastIndexOf('.') + 1).toLowerCase(Locale.US));
        }
    }

    private static String displayName(Context context, Uri uri) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri,
                    new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
            if (c != null && c.moveToFirst() && c.getString(0) != null) {
                return c.getString(0);
            }
        } catch (RuntimeException e) {
            // Not every provider has a display name column.
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return uri.getLastPathSegment();
    }

    private int readSize() {
        int size = 0;
        InputStream in = null;
        try {
            in = mContext.getContentResolver().openInputStream(mUri);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                size += n;
            }
        } catch (IOException | RuntimeException e) {
            MmsLog.e(TAG, "Cannot read " + mUri, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    MmsLog.e(TAG, "Cannot close " + mUri, e);
                }
            }
        }
        return size;
    }

    public String getContentType() {
        return mContentType;
    }

    public String getSrc() {
        return mSrc;
    }

    public Uri getUri() {
        return mUri;
    }

    void setUri(Uri uri) {
        mUri = uri;
    }

    public int getSize() {
        return mSize;
    }

    public boolean isDrmProtected() {
        return ContentType.isDrmType(mContentType);
    }
}
