package com.android.mms.ui;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.Map;

/**
 * A view that shows one slide of a slideshow.
 */
public interface SlideView extends Resettable {
    void setAudio(Uri audio, String name, Map<String, ?> extras);

    void setImage(String name, Bitmap bitmap);

    void setVideo(String name, Uri uri);

    void setText(String name);

    void setThumbnail(String name, Bitmap thumbnail);

    void setDuration(int duration);

    void setSlideIndex(int index);

    void setCaption(String text, String tag);

    void startAudio();

    void stopAudio();

    void stopVideo();

    void pauseMedia();

    void stopMedia();

    void markReadOnly(boolean readOnly);

    void hideRegion();

    void enableEditing(boolean enable);

    void enablePlayback(boolean enable);
}
