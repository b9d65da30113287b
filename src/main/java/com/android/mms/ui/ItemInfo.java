package com.android.mms.ui;

/**
 * Mutable holder pairing an integer id and a title with a selected flag. All of its fields are
 * public.
 */
public class ItemInfo{
    public int id;
    public boolean selected;
    public String title;
    public ItemInfo(int id, boolean selected, String title) {
        this.id = id;
        this.selected = selected;
        this.title = title;
    }
}
