/*
 * Wraps a vCalendar attachment as a slide media item holding its raw bytes, size, title and
 * PduPart. One constructor adopts an existing PduPart, but only when its content type is exactly
 * "text/x-vCalendar". The other builds a new part from raw bytes through createVCalendarPduPart.
 * Both choose the title the same way: content id, then content location, then filename, then a
 * default name.
 */
package com.android.mms.model;

import android.content.Context;
import android.net.Uri;

import com.android.mms.util.MmsLog;
import com.google.android.mms.pdu.PduPart;

public class SlideMedia extends MediaModel2 {

    private byte[] mData;
    private int mSize;
    private Context mContext;
    private String mTag;
    private String mTitle;
    private String mContentType;
    private String mSrc;
    private Uri mUri;

    private PduPart mPart;

    public SlideMedia(Context context, PduPart part) {

        if (part == null) {
            throw new IllegalArgumentException("vCalendar Part may not be null.");
        }

        // Decodes the type bytes with the platform default charset; the comparison below is
        // case-sensitive.
        String contentType = new String(part.getContentType());

        // Any other content type leaves every field unset: null title, part and content type, size
        // 0.
        if (part != null && "text/x-vCalendar".equals(contentType)) {
            mContext = context;
            mTag = "vcalendar";
            mContentType = contentType;
            mSrc = "";

            mUri = part.getDataUri();

            mData = part.getData();

            // A part without inline data keeps mSize at 0, and getContent returns "".
            if (mData != null) {
                mSize = mData.length;
            }

            mPart = part;

            // Title falls back from content id to location to filename to a default
            if (mPart.getContentId() != null) {
                mTitle = new String(mPart.getContentId());
            } else if (mPart.getContentLocation() != null) {
                MmsLog.d("Mms/VCalendar", "mPart.getContentId() was null");
                mTitle = new String(mPart.getContentLocation());
            } else if (mPart.getFilename() != null) {
                MmsLog.d("Mms/VCalendar", "mPart.getContentLocation() was null");
                mTitle = new String(mPart.getFilename());
            } else {
                MmsLog.d("Mms/VCalendar", "mPart filename was null, using default name");
                mTitle = "Attachment_vCal";
            }
        }
    }

    /**
     * A null data array is rejected before any field is set; src and uri are stored exactly as
     * given.
     */
    public SlideMedia(Context context, String contentType, String src, Uri uri, byte[] data) {

        if (data == null) {
            throw new IllegalArgumentException("data may not be null.");
        }

        mContext = context;
        mTag = "vcalendar";
        mContentType = contentType;
        mSrc = src;
        mUri = uri;

        mData = data;
        mSize = data.length;

        // Bytes are decoded to a String here and re-encoded inside createVCalendarPduPart, so the
        // part's data is the platform-charset round trip of the input.
        mPart = createVCalendarPduPart(new String(data));

        // The built part always has a content id, so this first branch applies and the title
        // becomes "Attachment_vCal".
        if (mPart.getContentId() != null) {
            mTitle = new String(mPart.getContentId());
        } else if (mPart.getContentLocation() != null) {
            MmsLog.d("Mms/VCalendar", "mPart.getContentId() was null");
            mTitle = new String(mPart.getContentLocation());
        } else if (mPart.getFilename() != null) {
            MmsLog.d("Mms/VCalendar", "mPart.getContentLocation() was null");
            mTitle = new String(mPart.getFilename());
        } else {
            MmsLog.d("Mms/VCalendar", "mPart filename was null, using default name");
            mTitle = "Attachment_vCal";
        }
    }

    /**
     * Decodes with the platform default charset on every call; with no data it returns "".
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
     * Sets fixed id, location, disposition and charset, so every part built here carries the same
     * identifiers whatever its content.
     */
    private PduPart createVCalendarPduPart(String content) {
        PduPart part = new PduPart();
        part.setContentType("text/x-vCalendar".getBytes());
        part.setContentId("Attachment_vCal".getBytes());
        part.setContentLocation("Attachment_vCal.vcs".getBytes());
        part.setContentDisposition("attachment".getBytes());
        part.setData(content.getBytes());
        part.setCharset(106);
        return part;
    }

}
