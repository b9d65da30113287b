package com.android.mms.model;

import java.util.ArrayList;

/**
 * One slide of a slideshow: at most one text, one picture or video and one sound, shown for
 * getDuration() milliseconds.
 */
public class SlideModel extends MediaModel2 {
    static final int DEFAULT_DURATION = 5000;

    private final SlideshowModel mSlideshow;
    private final ArrayList<MediaModel> mMedia = new ArrayList<MediaModel>();
    private int mDuration = DEFAULT_DURATION;

    public SlideModel(SlideshowModel slideshow) {
        mSlideshow = slideshow;
    }

    public SlideshowModel getSlideshow() {
        return mSlideshow;
    }

    private <T extends MediaModel> T find(Class<T> type) {
        for (MediaModel media : mMedia) {
            if (type.isInstance(media)) {
                return type.cast(media);
            }
        }
        return null;
    }

    public TextModel getText() {
        return find(TextModel.class);
    }

    public ImageModel getImage() {
        return find(ImageModel.class);
    }

    public VideoModel getVideo() {
        return find(VideoModel.class);
    }

    public AudioModel getAudio() {
        return find(AudioModel.class);
    }

    public boolean hasText() {
        return getText() != null;
    }

    public boolean hasImage() {
        return getImage() != null;
    }

    public boolean hasVideo() {
        return getVideo() != null;
    }

    public boolean hasAudio() {
        return getAudio() != null;
    }

    /**
     * No picture, video or sound, and no text or an empty one.
     */
    public boolean isEmptySlide() {
        TextModel text = getText();
        return mMedia.size() == (text == null ? 0 : 1) && (text == null || text.getSize() == 0);
    }

    public int size() {
        return mMedia.size();
    }

    public MediaModel getMedia(int index) {
        return mMedia.get(index);
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
        notifyModelChanged(true);
    }

    /**
     * The part that takes the same place as media: a picture and a video share one.
     */
    public MediaModel inSlot(MediaModel media) {
        if (media instanceof TextModel) {
            return getText();
        } else if (media instanceof AudioModel) {
            return getAudio();
        }
        return hasImage() ? getImage() : getVideo();
    }

    public void addText(TextModel text) {
        add(text);
    }

    /**
     * Puts media in its place, replacing what was there. The message may grow by the difference
     * only as far as the size limit allows (ExceedMessageSizeException).
     */
    public void add(MediaModel media) {
        MediaModel old = inSlot(media);
        int increase = media.getSize() - (old == null ? 0 : old.getSize());
        if (increase > 0) {
            mSlideshow.checkAndAddSize(increase);
        }
        put(media);
    }

    // Unchecked, for a message read back from its PDU.
    void put(MediaModel media) {
        mMedia.remove(inSlot(media));
        mMedia.add(media);
        notifyModelChanged(true);
    }

    public void remove(MediaModel media) {
        if (mMedia.remove(media)) {
            notifyModelChanged(true);
        }
    }

    @Override
    public void recycle() {
        for (MediaModel media : mMedia) {
            media.recycle();
        }
        super.recycle();
    }
}
