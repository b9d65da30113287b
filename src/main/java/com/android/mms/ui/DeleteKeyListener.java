/*
 * Key listener for slide text fields. When Delete is released in an empty ItemTextView and the
 * working message has more than one slide, the focused slide is removed if it is empty, and the
 * event is consumed. In every other case it returns false, so normal key handling goes on.
 */
package com.android.mms.ui;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.android.mms.model.SlideModel;
import com.android.mms.model.SlideshowModel;

class DeleteKeyListener implements View.OnKeyListener {
    final ComposeMessageFragment composeFragment;

    DeleteKeyListener(ComposeMessageFragment composeMessageFragment) {
        this.composeFragment = composeMessageFragment;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        if (view instanceof ItemTextView) {
            SlideModel slide;
            ItemTextView itemTextView = (ItemTextView) view;
            // Delete key released on an empty text field
            if (keyEvent.getAction() == 1 && keyEvent.getKeyCode() == 67) {
                SlideshowModel slideshow = this.composeFragment.workingMessage.getSlideshow();
                if (itemTextView == null || !TextUtils.isEmpty(itemTextView.getText())) {
                    return false;
                }
                // With one slide or none this returns early, so this path never removes the last
                // remaining slide.
                if (slideshow == null || slideshow.size() <= 1) {
                    return false;
                }
                // The slide looked up is the one at the composer's focused page index, not
                // necessarily the slide of the view that got the key.
                slide = slideshow.getSlide(this.composeFragment.composerLayout.getFocusedPageIndex());
                if (slide != null && slide.isEmptySlide()) {
                    this.composeFragment.removeSlide2();
                    return true;
                }
            }
        }
        return false;
    }
}
