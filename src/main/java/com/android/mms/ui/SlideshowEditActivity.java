/*
 * A list screen for slideshow editing whose onCreate runs only the ListActivity setup, so no
 * adapter or content is attached and both fields stay null.
 */
package com.android.mms.ui;

import android.app.ListActivity;
import android.os.Bundle;

import com.android.mms.model.SlideshowModel;

/**
 * Edit slide show.
 */
public class SlideshowEditActivity extends ListActivity {
    private SlideshowModel slideshowModel = null;
    private ComposerEventListener presenter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
