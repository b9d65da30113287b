package com.android.mms.ui;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.Map;

/**
 * A view that shows a multimedia message, driven by its presenter.
 */
public interface ConversationListCallbacks extends Resettable {
    void onImageLoaded(String name, Bitmap bitmap);

    void onVideoThumbnailLoaded(String name, Bitmap bitmap);

    void onMediaLoaded(Uri uri, String name, Map<String, ?> extras);

    void setImageRegion(String fit);

    void setImageVisibility(boolean visible);

    void setTextVisibility(boolean visible);

    void setVideoVisibility(boolean visible);

    void setVideo(String name, Uri video);

    void setText(String name, String text);

    void startAudio();

    void pauseAudio();

    void stopAudio();

    void seekAudio(int seekTo);

    void startVideo();

    void pauseVideo();

    void stopVideo();

    void seekVideo(int seekTo);
}
