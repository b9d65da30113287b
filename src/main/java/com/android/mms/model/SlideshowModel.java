package com.android.mms.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Xml;

import com.android.mms.ExceedMessageSizeException;
import com.android.mms.MmsConfig;
import com.android.mms.util.MmsLog;
import com.google.android.mms.ContentType;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.CharacterSets;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.MultimediaMessagePdu;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.PduPersister;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

/**
 * The slides of a multimedia message. It is read from and written to the message's PduBody,
 * whose SMIL part holds the slides, their durations and the layout; its size (the slides plus
 * the vCard and vCalendar parts added with addSize) is kept within MmsConfig's maximum.
 */
public class SlideshowModel extends MediaModel2 implements Iterable<SlideModel> {
    private static final String TAG = "Mms/slideshow";

    private final Context mContext;
    private final LayoutModel mLayout = new LayoutModel();
    private final ArrayList<SlideModel> mSlides = new ArrayList<SlideModel>();
    private int mExtraSize;

    private SlideshowModel(Context context) {
        mContext = context;
    }

    public static SlideshowModel createEmpty(Context context) {
        return new SlideshowModel(context);
    }

    public static SlideshowModel createFromUri(Context context, Uri uri) throws MmsException {
        return createFromPduBody(context, loadPduBody(context, uri));
    }

    public static PduBody loadPduBody(Context context, Uri uri) throws MmsException {
        GenericPdu pdu = PduPersister.getPduPersister(context).load(uri);
        if (!(pdu instanceof MultimediaMessagePdu)) {
            throw new MmsException("No multimedia message at " + uri);
        }
        return ((MultimediaMessagePdu) pdu).getBody();
    }

    /**
     * The slides are those of the SMIL part. Without one, each text, picture or video and sound
     * goes to the last slide until its place there is taken, then a new slide begins.
     */
    private static SlideshowModel createFromPduBody(Context context, PduBody body) {
        SlideshowModel slideshow = new SlideshowModel(context);
        for (int i = 0; i < body.getPartsNum(); i++) {
            PduPart part = body.getPart(i);
            if (ContentType.APP_SMIL.equals(new String(part.getContentType()))
                    && part.getData() != null) {
                try {
                    slideshow.readSmil(body, part.getData());
                } catch (XmlPullParserException | IOException e) {
                    MmsLog.e(TAG, "Cannot read the SMIL part", e);
                    slideshow.mSlides.clear();
                }
                break;
            }
        }
        if (slideshow.mSlides.isEmpty()) {
            SlideModel slide = null;
            for (int i = 0; i < body.getPartsNum(); i++) {
                PduPart part = body.getPart(i);
                MediaModel media = slideshow.createMedia(part, part.generateLocation());
                if (media != null) {
                    if (slide == null || slide.inSlot(media) != null) {
                        slide = new SlideModel(slideshow);
                        slideshow.mSlides.add(slide);
                    }
                    slide.put(media);
                }
            }
        }
        return slideshow;
    }

    private void readSmil(PduBody body, byte[] smil) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new ByteArrayInputStream(smil), null);
        int[] regions = new int[4];
        SlideModel slide = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String src = parser.getAttributeValue(null, "src");
            if ("region".equals(parser.getName())) {
                String id = parser.getAttributeValue(null, "id");
                int at = "Image".equals(id) ? 0 : "Text".equals(id) ? 2 : -1;
                if (at >= 0) {
                    regions[at] = percent(parser.getAttributeValue(null, "left"));
                    regions[at + 1] = percent(parser.getAttributeValue(null, "top"));
                }
            } else if ("par".equals(parser.getName())) {
                slide = new SlideModel(this);
                slide.setDuration(duration(parser.getAttributeValue(null, "dur")));
                mSlides.add(slide);
            } else if (slide != null && src != null) {
                PduPart part = findPart(body, src);
                MediaModel media = part == null ? null : createMedia(part, src);
                if (media != null) {
                    slide.put(media);
                }
            }
        }
        mLayout.readRegions(regions[0], regions[1], regions[2], regions[3]);
    }

    private static int percent(String value) {
        return value == null ? 0 : Integer.parseInt("0" + value.replaceAll("[^0-9]", ""));
    }

    // "5000ms", "5s" or "5"
    private static int duration(String dur) {
        try {
            return dur.endsWith("ms") ? Integer.parseInt(dur.substring(0, dur.length() - 2))
                    : Math.round(Float.parseFloat(dur.replace("s", "")) * 1000);
        } catch (NullPointerException | NumberFormatException e) {
            return SlideModel.DEFAULT_DURATION;
        }
    }

    private static PduPart findPart(PduBody body, String src) {
        if (src.startsWith("cid:")) {
            return body.getPartByContentId("<" + src.substring(4) + ">");
        }
        PduPart part = body.getPartByContentLocation(src);
        if (part == null) {
            part = body.getPartByName(src);
        }
        if (part == null) {
            part = body.getPartByFileName(src);
        }
        return part != null ? part : body.getPartByContentId("<" + src + ">");
    }

    // vCard and vCalendar parts are kept by the working message, not in slides.
    private MediaModel createMedia(PduPart part, String src) {
        String type = new String(part.getContentType());
        if (ContentType.isTextType(type) && !type.toLowerCase(Locale.US).startsWith("text/x-v")) {
            return new TextModel(mContext, type, src, mLayout.getTextRegion(), part.getData(),
                    part.getCharset());
        } else if (ContentType.isImageType(type)) {
            return new ImageModel(mContext, type, src, part.getDataUri());
        } else if (ContentType.isVideoType(type)) {
            return new VideoModel(mContext, type, src, part.getDataUri());
        } else if (ContentType.isAudioType(type)) {
            return new AudioModel(mContext, type, src, part.getDataUri());
        }
        return null;
    }

    /**
     * Part 0 is the SMIL part; the parts of the media follow in slide order, each under a name
     * of its own.
     */
    public PduBody toPduBody() {
        PduBody body = new PduBody();
        StringBuilder smil = new StringBuilder("<smil><head><layout><root-layout/>")
                .append(mLayout.toSmil()).append("</layout></head><body>");
        HashSet<String> locations = new HashSet<String>();
        for (SlideModel slide : mSlides) {
            smil.append("<par dur=\"").append(slide.getDuration()).append("ms\">");
            for (int i = 0; i < slide.size(); i++) {
                MediaModel media = slide.getMedia(i);
                String location = media.getSrc();
                if (!locations.add(location)) {
                    location = locations.size() + "_" + location;
                    locations.add(location);
                }
                PduPart part = new PduPart();
                part.setContentType(media.getContentType().getBytes());
                part.setContentLocation(location.getBytes());
                int dot = location.lastIndexOf('.');
                part.setContentId((dot > 0 ? location.substring(0, dot) : location).getBytes());
                if (media instanceof TextModel) {
                    part.setCharset(CharacterSets.UTF_8);
                    part.setData(((TextModel) media).getText().getBytes(StandardCharsets.UTF_8));
                } else {
                    part.setDataUri(media.getUri());
                }
                body.addPart(part);
                smil.append('<').append(media instanceof TextModel ? "text"
                        : media instanceof ImageModel ? "img"
                        : media instanceof VideoModel ? "video" : "audio")
                        .append(" src=\"").append(TextUtils.htmlEncode(location)).append('"');
                if (media instanceof RegionMedia) {
                    smil.append(" region=\"").append(((RegionMedia) media).mRegion).append('"');
                }
                smil.append("/>");
            }
            smil.append("</par>");
        }
        PduPart part = new PduPart();
        part.setContentType(ContentType.APP_SMIL.getBytes());
        part.setContentId("smil".getBytes());
        part.setContentLocation("smil.xml".getBytes());
        part.setData(smil.append("</body></smil>").toString().getBytes(StandardCharsets.UTF_8));
        body.addPart(0, part);
        return body;
    }

    /**
     * After body, made by toPduBody, was stored, the media point at their stored parts.
     */
    public void syncFromBody(PduBody body) {
        int index = 1;
        for (SlideModel slide : mSlides) {
            for (int i = 0; i < slide.size(); i++) {
                Uri uri = body.getPart(index++).getDataUri();
                if (uri != null && !(slide.getMedia(i) instanceof TextModel)) {
                    slide.getMedia(i).setUri(uri);
                }
            }
        }
    }

    /**
     * The streams of the media, opened here so PduPersister need not open them itself.
     */
    public HashMap<Uri, InputStream> openPartStreams(ContentResolver resolver) {
        HashMap<Uri, InputStream> streams = new HashMap<Uri, InputStream>();
        for (SlideModel slide : mSlides) {
            for (int i = 0; i < slide.size(); i++) {
                Uri uri = slide.getMedia(i).getUri();
                if (uri != null) {
                    try {
                        streams.put(uri, resolver.openInputStream(uri));
                    } catch (FileNotFoundException e) {
                        MmsLog.e(TAG, "Cannot open " + uri, e);
                    }
                }
            }
        }
        return streams;
    }

    public void prepareForSend() {
        for (SlideModel slide : mSlides) {
            if (slide.hasText()) {
                slide.getText().cloneText();
            }
        }
    }

    /**
     * Shrinks the pictures of the message stored at messageUri so that the whole message fits
     * MmsConfig's maximum size, each picture getting an even share of the room the other parts
     * leave.
     */
    public void resize(Uri messageUri) throws MmsException {
        ArrayList<ImageModel> images = new ArrayList<ImageModel>();
        int fixedSize = mExtraSize;
        for (SlideModel slide : mSlides) {
            for (int i = 0; i < slide.size(); i++) {
                if (slide.getMedia(i) instanceof ImageModel) {
                    images.add((ImageModel) slide.getMedia(i));
                } else {
                    fixedSize += slide.getMedia(i).getSize();
                }
            }
        }
        if (images.isEmpty()) {
            return;
        }
        int room = MmsConfig.getMaxMessageSize() - fixedSize - 1024;
        if (room <= 0) {
            throw new ExceedMessageSizeException("No room for pictures");
        }
        long messageId = ContentUris.parseId(messageUri);
        for (ImageModel image : images) {
            image.resize(room / images.size(), messageId);
        }
        if (getTotalSize() > MmsConfig.getMaxMessageSize()) {
            throw new ExceedMessageSizeException("The message is too big after resizing");
        }
        PduPersister.getPduPersister(mContext).updateParts(messageUri, toPduBody(), null);
    }

    public LayoutModel getLayout() {
        return mLayout;
    }

    public int size() {
        return mSlides.size();
    }

    public boolean isEmpty() {
        return mSlides.isEmpty();
    }

    /**
     * Null when there is no slide at index.
     */
    public SlideModel getSlide(int index) {
        return index >= 0 && index < mSlides.size() ? mSlides.get(index) : null;
    }

    public int indexOf(SlideModel slide) {
        return mSlides.indexOf(slide);
    }

    @Override
    public Iterator<SlideModel> iterator() {
        return mSlides.iterator();
    }

    public void add(SlideModel slide) {
        add(mSlides.size(), slide);
    }

    public void add(int index, SlideModel slide) {
        mSlides.add(index, slide);
        notifyModelChanged(true);
    }

    public SlideModel remove(int index) {
        SlideModel slide = mSlides.remove(index);
        notifyModelChanged(true);
        return slide;
    }

    /**
     * One slide holding a picture or a video, and no sound.
     */
    public boolean isSimple() {
        SlideModel slide = getSlide(0);
        return size() == 1 && (slide.hasImage() ^ slide.hasVideo()) && !slide.hasAudio();
    }

    public int getTotalSize() {
        int size = mExtraSize;
        for (SlideModel slide : mSlides) {
            for (int i = 0; i < slide.size(); i++) {
                size += slide.getMedia(i).getSize();
            }
        }
        return size;
    }

    /**
     * Throws ExceedMessageSizeException when the message cannot grow by increase bytes.
     */
    public void checkAndAddSize(int increase) {
        ContentRestrictionFactory.getInstance().checkMessageSize(getTotalSize(), increase,
                mContext.getContentResolver());
    }

    public void addSize(int size) {
        mExtraSize += size;
    }

    public void removeSize(int size) {
        mExtraSize -= size;
    }

    @Override
    public void recycle() {
        for (SlideModel slide : mSlides) {
            slide.recycle();
        }
        super.recycle();
    }
}
