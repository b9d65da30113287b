/*
 * Immutable entry holding a title, an icon resource id and an int value, all fixed at
 * construction; IconListAdapter reads the title and the icon.
 */
package com.android.mms.ui;

public class IconListItem {
    private final String mTitle;
    private final int iconRes;
    private final int mValue;
 
    public IconListItem(String title, int icon, int value) {
        iconRes = icon;
        mTitle = title;
        mValue = value;
    }
 
    public String getTitle() {
        return mTitle;
    }
 
    public int getValue() {
        return mValue;
    }
 
    public int getIconRes() {
        return iconRes;
    }
}
