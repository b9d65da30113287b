package com.android.mms.model;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * Layout of the slides: where the text stands beside the picture. Type 0 puts it below, 1 above,
 * 2 left of the picture and 3 right of it. In the SMIL part the type is written as the two
 * regions "Image" and "Text".
 */
public class LayoutModel {
    // left, top, width and height in percent of the slide, per layout type
    private static final int[][] IMAGE_REGIONS = {
        { 0, 0, 100, 80 }, { 0, 20, 100, 80 }, { 50, 0, 50, 100 }, { 0, 0, 50, 100 } };
    private static final int[][] TEXT_REGIONS = {
        { 0, 80, 100, 20 }, { 0, 0, 100, 20 }, { 0, 0, 50, 100 }, { 50, 0, 50, 100 } };

    private int mLayoutType;
    private final ArrayList<SoftReference<ModelListener>> mListeners =
            new ArrayList<SoftReference<ModelListener>>();

    public int getLayoutType() {
        return mLayoutType;
    }

    public void setTextAlign(int layoutType) {
        mLayoutType = layoutType;
        for (SoftReference<ModelListener> ref : new ArrayList<SoftReference<ModelListener>>(mListeners)) {
            ModelListener listener = ref.get();
            if (listener != null) {
                listener.onModelChanged();
            }
        }
    }

    public String getTextRegion() {
        return "Text";
    }

    public void addListener(SoftReference<ModelListener> listener) {
        mListeners.add(listener);
    }

    public void removeListener(SoftReference<ModelListener> listener) {
        mListeners.remove(listener);
    }

    String toSmil() {
        return region("Image", IMAGE_REGIONS[mLayoutType]) + region("Text", TEXT_REGIONS[mLayoutType]);
    }

    private static String region(String id, int[] r) {
        return "<region id=\"" + id + "\" left=\"" + r[0] + "%\" top=\"" + r[1] + "%\" width=\""
                + r[2] + "%\" height=\"" + r[3] + "%\" fit=\"meet\"/>";
    }

    /**
     * Reads the type back from the positions of the two regions of a SMIL part.
     */
    void readRegions(int imageLeft, int imageTop, int textLeft, int textTop) {
        mLayoutType = textLeft > imageLeft ? 3 : textLeft < imageLeft ? 2
                : textTop < imageTop ? 1 : 0;
    }
}
