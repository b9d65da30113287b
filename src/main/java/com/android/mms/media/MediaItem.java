package com.android.mms.media;

/**
 * Describe a single media object.
 */
public interface MediaItem {

    /**
     * Get the type of the media object.
     */
    public int getType();

    /**
     * Get the offset of the media object.
     */
    public int getOffset();

    /**
     * Get the region x of the media object.
     */
    public int getX();

    /**
     * Get the region y of the media object.
     */
    public int getY();

    /**
     * Get the region width of the media object.
     */
    public int getWidth();

    /**
     * Get the region height of the media object.
     */
    public int getHeight();

    /**
     * Get the duration of the media object.
     */
    public int getDuration();

    /**
     * Get the source of the media object.
     */
    public String getSource();
}
