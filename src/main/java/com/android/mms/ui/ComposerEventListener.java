package com.android.mms.ui;

import android.content.Context;
import android.net.Uri;

import com.android.mms.model.AudioModel;
import com.android.mms.model.ImageModel;
import com.android.mms.model.MediaModel;
import com.android.mms.model.SlideModel;
import com.android.mms.model.SlideshowModel;
import com.android.mms.model.TextModel;
import com.android.mms.model.VideoModel;
import com.google.android.mms.ContentType;
import com.google.android.mms.MmsException;

import java.nio.charset.StandardCharsets;

/**
 * Edits a slideshow: its slides, their media, text and duration. Media that break the content
 * restrictions are refused with UnsupportContentTypeException, ResolutionException or
 * ExceedMessageSizeException.
 */
public class ComposerEventListener {
    private static final int MAX_SLIDE_NUM = 10;

    private final Context mContext;
    private SlideshowModel mSlideshow;

    public ComposerEventListener(Context context, SlideshowModel slideshow) {
        mContext = context;
        mSlideshow = slideshow;
    }

    public void setSlideshow(SlideshowModel slideshow) {
        mSlideshow = slideshow;
    }

    private SlideModel slide(int position) throws MmsException {
        SlideModel slide = mSlideshow.getSlide(position);
        if (slide == null) {
            throw new MmsException("No slide " + position);
        }
        return slide;
    }

    public void clearSlides() {
        while (!mSlideshow.isEmpty()) {
            mSlideshow.remove(0);
        }
    }

    public boolean appendSlide() {
        return insertSlide(mSlideshow.size());
    }

    /**
     * False when the slideshow already has as many slides as a message may hold.
     */
    public boolean insertSlide(int position) {
        if (mSlideshow.size() >= MAX_SLIDE_NUM) {
            return false;
        }
        mSlideshow.add(position, new SlideModel(mSlideshow));
        return true;
    }

    public void removeSlideAt(int position) {
        mSlideshow.remove(position);
    }

    public void addImage(int position, Uri uri) throws MmsException {
        slide(position).add(new ImageModel(mContext, uri));
    }

    public void addVideo(int position, Uri uri) throws MmsException {
        slide(position).add(new VideoModel(mContext, uri));
    }

    public void addAudio(int position, Uri uri) throws MmsException {
        slide(position).add(new AudioModel(mContext, uri));
    }

    public int addImageAt(int position, Uri uri) throws MmsException {
        return addAt(position, new ImageModel(mContext, uri));
    }

    public int addVideoAt(int position, Uri uri) throws MmsException {
        return addAt(position, new VideoModel(mContext, uri));
    }

    public int addAudioAt(int position, Uri uri) throws MmsException {
        return addAt(position, new AudioModel(mContext, uri));
    }

    /**
     * When the place of media on the slide is taken, a new slide after it gets the media.
     * Returns the slide the media went to.
     */
    private int addAt(int position, MediaModel media) throws MmsException {
        if (slide(position).inSlot(media) != null) {
            if (!insertSlide(++position)) {
                throw new MmsException("can't add slide anymore");
            }
        }
        slide(position).add(media);
        return position;
    }

    public void removeImage(int position) {
        SlideModel slide = mSlideshow.getSlide(position);
        if (slide != null) {
            slide.remove(slide.getImage());
        }
    }

    public void removeVideo(int position) {
        SlideModel slide = mSlideshow.getSlide(position);
        if (slide != null) {
            slide.remove(slide.getVideo());
        }
    }

    public void removeAudio(int position) {
        SlideModel slide = mSlideshow.getSlide(position);
        if (slide != null) {
            slide.remove(slide.getAudio());
        }
    }

    public void removeText(int position) {
        SlideModel slide = mSlideshow.getSlide(position);
        if (slide != null) {
            slide.remove(slide.getText());
        }
    }

    public void setDuration(int position, int duration) {
        SlideModel slide = mSlideshow.getSlide(position);
        if (slide != null) {
            slide.setDuration(duration);
        }
    }

    /**
     * A slide without text gets a text part. Text that would make the message too big is
     * refused with ExceedMessageSizeException.
     */
    public void changeText(int position, String text) throws MmsException {
        SlideModel slide = slide(position);
        TextModel model = slide.getText();
        if (model == null) {
            model = new TextModel(mContext, ContentType.TEXT_PLAIN, "text_" + position + ".txt",
                    mSlideshow.getLayout().getTextRegion());
            slide.add(model);
        }
        int increase = text.getBytes(StandardCharsets.UTF_8).length - model.getSize();
        if (increase > 0) {
            mSlideshow.checkAndAddSize(increase);
        }
        model.setText(text);
    }
}
