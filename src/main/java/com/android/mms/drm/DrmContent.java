package com.android.mms.drm;

/**
 * The bytes of a DRM protected part, to be stored with DrmUtils.insertDrmData.
 */
public class DrmContent {
    private final byte[] mData;

    public DrmContent(byte[] data) {
        mData = data;
    }

    public byte[] getData() {
        return mData;
    }
}
