/*
 * Wraps a vCard attachment as a slide media item, built either from an existing PDU part or from
 * raw vCard bytes, for which it builds a fresh part. Both constructors choose the title the same
 * way: the part's Content-ID, then its Content-Location, then its filename, then a fixed default
 * name. The getters return the stored text, byte size, part and title, and do no further work.
 */
package com.android.mms.model;

import android.content.Context;
import android.net.Uri;

import com.android.mms.ui.MessageUtils;
import com.android.mms.util.MmsLog;
import com.google.android.mms.pdu.CharacterSets;
import com.google.android.mms.pdu.PduPart;

public class SlideElement extends MediaModel2 {
    private static final String TAG = "Mms/VCard";
    private int mSize;
    private String mContentType;
    private PduPart mPart;
    private byte[] mData;
    private Context mContext;
    private String mTag;
    private String mSrc;
    private Uri mUri;
    private String mTitle;

    public SlideElement(Context context, PduPart part) {
        if (part == null) {
            throw new IllegalArgumentException("vCard Part may not be null.");
        }

        String contentType = new String(part.getContentType());
        // Fields are filled only for parts that MessageUtils classifies as vCard; for any other
        // part every field keeps its default, so getSize returns 0 and getPart and getTitle return
        // null.
        if (MessageUtils.isVCardPduType(part)) {
            mContext = context;
            mTag = "vcard";
            mContentType = contentType;
            mSrc = "";
            mUri = part.getDataUri();
            mData = part.getData();
            // A part that carries only a data URI and no inline bytes leaves mSize at 0.
            if (null != mData) {
                mSize = mData.length;
            }
            mPart = part;
            // Title fallback order: Content-ID first, then Content-Location, then filename, then
            // "Attachment_vCard" when all three are null.
            if (mPart.getContentId() != null) {
                mTitle = new String(mPart.getContentId());
            } else if (mPart.getContentLocation() != null) {
                MmsLog.d(TAG, "mPart.getContentId() was null");
                mTitle = new String(mPart.getContentLocation());
            } else if (mPart.getFilename() != null) {
                MmsLog.d(TAG, "mPart.getContentLocation() was null");
                mTitle = new String(mPart.getFilename());
            } else {
                MmsLog.d(TAG, "mPart filename was null, using default name");
                mTitle = "Attachment_vCard";
            }
        }
    }

    public SlideElement(Context context, String contentType, String src,
                      Uri uri, byte[] data) {
        // Null data is rejected because the size is taken directly from the array's length.
        if (data == null) {
            throw new IllegalArgumentException("data may not be null.");
        }

        mContext = context;
        mTag = "vcard";
        mContentType = contentType;
        mSrc = src;
        mUri = uri;
        mData = data;
        mSize = data.length;
        // The stored part does not reuse the caller's array; it holds the bytes of the text
        // decoded from it.
        mPart = createVCardPduPart(new String(data));
        // createVCardPduPart always sets a Content-ID, so this first branch runs here and the
        // title becomes "Attachment_vCard"; the later branches are not reached on this path.
        if (mPart.getContentId() != null) {
            mTitle = new String(mPart.getContentId());
        } else if (mPart.getContentLocation() != null) {
            MmsLog.d(TAG, "mPart.getContentId() was null");
            mTitle = new String(mPart.getContentLocation());
        } else if (mPart.getFilename() != null) {
            MmsLog.d(TAG, "mPart.getContentLocation() was null");
            mTitle = new String(mPart.getFilename());
        } else {
            MmsLog.d(TAG, "mPart filename was null, using default name");
            mTitle = "Attachment_vCard";
        }
    }

    /**
     * Empty when mData is null, as for a rejected part or one without inline data.
     */
    public String getContent() {
        return mData != null ? new String(mData) : "";
    }

    public int getSize() {
        return mSize;
    }

    public PduPart getPart() {
        return mPart;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Builds an in-memory part with fixed headers, so every part made this way carries the same
     * Content-ID and Content-Location whatever the content is.
     */
    private PduPart createVCardPduPart(String content) {
        PduPart vCardPduPart = new PduPart();
        // Set Content-Type
        vCardPduPart.setContentType("text/x-vCard".getBytes());

        //Set Content-ID
        vCardPduPart.setContentId("Attachment_vCard".getBytes());

        //Set Content-location:
        vCardPduPart.setContentLocation("Attachment_vCard.vcf".getBytes());
        // Marks the part as a downloadable attachment rather than inline content.
        vCardPduPart.setContentDisposition("attachment".getBytes());

        vCardPduPart.setData(content.getBytes());

        // Only the charset field of the part is set here; the bytes above come from
        // String.getBytes with no charset argument.
        vCardPduPart.setCharset(CharacterSets.UTF_8);
        return vCardPduPart;
    }
}
