package com.android.mms.model;

/**
 * Told when the slideshow's layout changes.
 */
public interface ModelListener {
    void onModelChanged();
}
