/*
 * Checks proposed MMS content against fixed limits and throws a restriction exception when a check
 * fails; a passing check simply returns. Content types are matched by exact string, either against
 * a core list built once in the static block or against the image, audio and video lists taken
 * from ContentType. The size and resolution checks read their ceilings from MmsConfig on every
 * call, so they follow its current values.
 */
package com.android.mms.model;

import android.content.ContentResolver;

import com.android.mms.ContentRestrictionException;
import com.android.mms.ExceedMessageSizeException;
import com.android.mms.MmsConfig;
import com.android.mms.ResolutionException;
import com.android.mms.UnsupportContentTypeException;
import com.android.mms.util.MmsLog;
import com.google.android.mms.ContentType;

import java.util.ArrayList;
import java.util.Locale;

public class CarrierContentRestriction implements ContentRestriction {
    /**
     * Exact-match, case-sensitive whitelist for checkCoreContentType, filled only once in the
     * static block below.
     */
    private static final ArrayList<String> coreContentTypes;
    private static final ArrayList<String> imageContentTypes = ContentType.getImageTypes();
    private static final ArrayList<String> audioContentTypes = ContentType.getAudioTypes();
    private static final ArrayList<String> videoContentTypes = ContentType.getVideoTypes();

    static {
        coreContentTypes = new ArrayList<String>();
        coreContentTypes.add("text/plain");
        coreContentTypes.add("text/x-vCalendar");
        coreContentTypes.add("text/x-vCard");
        // Lower-cased copies are added because contains() compares case-sensitively, so both the
        // mixed-case and the lower-case vCalendar and vCard forms pass.
        coreContentTypes.add("text/x-vCalendar".toLowerCase(Locale.US));
        coreContentTypes.add("text/x-vCard".toLowerCase(Locale.US));
        coreContentTypes.add("image/jpeg");
        coreContentTypes.add("image/jpg");
        coreContentTypes.add("image/gif");
        coreContentTypes.add("image/vnd.wap.wbmp");
        coreContentTypes.add("image/png");
        coreContentTypes.add("video/h263");
        coreContentTypes.add("video/3gpp");
        coreContentTypes.add("audio/amr");
        coreContentTypes.add("audio/midi");
        coreContentTypes.add("audio/mid");
        coreContentTypes.add("audio/x-midi");
        coreContentTypes.add("audio/x-mid");
        coreContentTypes.add("audio/3gpp");
        coreContentTypes.add("application/smil");
    }

    @Override
    public void checkCoreContentType(String contentType) {
        // There is no null test here, unlike the other type checks: the list holds no null, so a
        // null type ends in UnsupportContentTypeException rather than ContentRestrictionException.
        if (!coreContentTypes.contains(contentType)) {
            throw new UnsupportContentTypeException("Not in Core Domain content type : " + contentType);
        }
    }

    @Override
    public void checkImageContentType(String contentType) {
        if (contentType == null) {
            throw new ContentRestrictionException("Null content type to be check");
        }
        if (!imageContentTypes.contains(contentType)) {
            throw new UnsupportContentTypeException("Unsupported image content type : " + contentType);
        }
    }

    @Override
    public void checkAudioContentType(String contentType) {
        if (contentType == null) {
            throw new ContentRestrictionException("Null content type to be check");
        }
        if (!audioContentTypes.contains(contentType)) {
            throw new UnsupportContentTypeException("Unsupported audio content type : " + contentType);
        }
    }

    @Override
    public void checkVideoContentType(String contentType) {
        if (contentType == null) {
            throw new ContentRestrictionException("Null content type to be check");
        }
        if (!videoContentTypes.contains(contentType)) {
            throw new UnsupportContentTypeException("Unsupported video content type : " + contentType);
        }
    }

    @Override
    public void checkMessageSize(int messageSize, int increaseSize, ContentResolver resolver) {
          MmsLog.debug("Mms",
              "CarrierContentRestriction.checkMessageSize messageSize: " + messageSize +
              " increaseSize: " + increaseSize + " MmsConfig.getMaxMessageSize: " +
              MmsConfig.getMaxMessageSize());
        // Negative sizes are rejected before adding, so the range test below only has to catch
        // sums that are over the limit or have wrapped through int overflow.
        if (messageSize < 0 || increaseSize < 0) {
            throw new ContentRestrictionException("Negative message size or increase size");
        }
        // For example, if the configured maximum were 307200, sizes up to 306176 pass, while
        // 300000 plus 10000 gives 310000 and throws. Two large ints can wrap to a negative sum,
        // which the newSize < 0 test catches.
        int newSize = messageSize + increaseSize;
        MmsLog.debug("Mms","messageSize =" + messageSize + " increaseSize=" + increaseSize + " newSize=" + newSize + " (MmsConfig.getMaxMessageSize() - SlideshowModel.SLIDESHOW_SLOP))=" + (MmsConfig.getMaxMessageSize()-1024));
        // 1024 bytes of slideshow slop are kept free below the maximum message size
        if (newSize < 0 || newSize > (MmsConfig.getMaxMessageSize() - 1024)) {
            throw new ExceedMessageSizeException("Exceed message size limitation");
        }
    }

    @Override
    public void checkResolution(int width, int height) {
        // The check follows orientation: the longer side is held to the max width and the shorter
        // side to the max height, so a 480x640 portrait image is checked like a 640x480 one. A
        // square image takes the else branch, which gives the same result.
        if (width > height) {
            if (width > MmsConfig.getMaxImageWidth() || height > MmsConfig.getMaxImageHeight()) {
                throw new ResolutionException("content resolution exceeds restriction.");
            }
        } else {
            if (height > MmsConfig.getMaxImageWidth() || width > MmsConfig.getMaxImageHeight()) {
                throw new ResolutionException("content resolution exceeds restriction.");
            }
        }
    }
}
