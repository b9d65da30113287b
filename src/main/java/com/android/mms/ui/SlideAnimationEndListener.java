/*
 * Ends the slide-back after a cancelled swipe deletion: when the animation finishes, it calls
 * restore on the fragment's current swiped item.
 */
package com.android.mms.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class SlideAnimationEndListener extends AnimatorListenerAdapter {
    final DeleteThreadsCallback outer;

    SlideAnimationEndListener(DeleteThreadsCallback callback) {
        outer = callback;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        outer.fragment.currentItem.restore();
    }
}
