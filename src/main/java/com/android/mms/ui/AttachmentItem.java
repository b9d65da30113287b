/*
 * Immutable title and icon resource pair that AttachmentTypeAdapter binds into each cell; the
 * third constructor value is stored but has no getter.
 */
package com.android.mms.ui;

public class AttachmentItem {
    private final String mTitle;
    private final int iconRes;
    private final int mValue;
    public AttachmentItem(String t, int i, int value) {
        iconRes = i;
        mTitle = t;
        mValue = value;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getIconRes() {
        return iconRes;
    }
}
