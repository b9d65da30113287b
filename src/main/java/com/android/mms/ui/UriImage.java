package com.android.mms.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.android.mms.util.MmsLog;
import com.google.android.mms.pdu.PduPart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A picture behind a uri: its size, and a JPEG copy of it made small enough for a message.
 */
public class UriImage {
    private static final String TAG = "Mms/image";

    private final Context mContext;
    private final Uri mUri;
    private int mWidth;
    private int mHeight;
    private String mContentType;

    public UriImage(Context context, Uri uri) {
        mContext = context;
        mUri = uri;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(options);
        mWidth = options.outWidth;
        mHeight = options.outHeight;
        mContentType = options.outMimeType;
    }

    private Bitmap decode(BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = mContext.getContentResolver().openInputStream(mUri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            MmsLog.e(TAG, "Cannot read " + mUri, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    MmsLog.e(TAG, "Cannot close " + mUri, e);
                }
            }
        }
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getContentType() {
        return mContentType;
    }

    /**
     * Scales the picture into widthLimit x heightLimit and compresses it to JPEG, with less
     * quality and then a smaller scale each round, until it takes at most byteLimit bytes.
     * Returns null when it cannot be read or made that small.
     */
    public PduPart getResizedImageAsPart(int widthLimit, int heightLimit, int byteLimit) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding at a power-of-two fraction first keeps the full picture out of memory.
        options.inSampleSize = 1;
        while (mWidth / (options.inSampleSize * 2) >= widthLimit
                && mHeight / (options.inSampleSize * 2) >= heightLimit) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(options);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, Math.min((float) widthLimit / bitmap.getWidth(),
                (float) heightLimit / bitmap.getHeight()));
        int quality = 90;
        for (int attempt = 0; attempt < 10; attempt++) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
            if (scaled != bitmap) {
                scaled.recycle();
            }
            if (out.size() <= byteLimit) {
                bitmap.recycle();
                PduPart part = new PduPart();
                part.setContentType("image/jpeg".getBytes());
                part.setData(out.toByteArray());
                return part;
            }
            if (quality > 50) {
                quality -= 20;
            } else {
                scale *= 0.75f;
            }
        }
        bitmap.recycle();
        MmsLog.w(TAG, "Cannot make " + mUri + " smaller than " + byteLimit + " bytes");
        return null;
    }
}
