package com.android.mms.ui;

import android.view.View;

import java.util.ArrayList;

/**
 * The item views that ComposerItemLayout made for one slide.
 */
class ItemHolder {
    final ComposerItemLayout layout;
    private final ArrayList<View> views = new ArrayList<View>();

    ItemHolder(ComposerItemLayout layout) {
        this.layout = layout;
    }

    void setView(View view) {
        views.add(view);
    }

    void clear() {
        views.clear();
    }

    ItemTextView getTextView() {
        for (View view : views) {
            if (view instanceof ItemTextView) {
                return (ItemTextView) view;
            }
        }
        return null;
    }
}
