package com.android.mms.ui;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.android.mms.model.SlideModel;
import com.android.mms.model.SlideshowModel;

/**
 * Lets Delete on an empty text field of the MMS composer remove the current slide when that
 * slide is empty and not the last one.
 */
class EditorKeyListener implements View.OnKeyListener {
    final ComposeMessageActivity activity;

    EditorKeyListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (view instanceof ItemTextView && event.getAction() == KeyEvent.ACTION_UP
                && keyCode == KeyEvent.KEYCODE_DEL && TextUtils.isEmpty(((ItemTextView) view).getText())) {
            SlideshowModel slideshow = activity.mWorkingMessage.getSlideshow();
            if (slideshow != null && slideshow.size() > 1) {
                SlideModel slide = slideshow.getSlide(activity.composerLayout.getFocusedPageIndex());
                if (slide != null && slide.isEmptySlide()) {
                    activity.removeSlide3();
                    return true;
                }
            }
        }
        return false;
    }
}
