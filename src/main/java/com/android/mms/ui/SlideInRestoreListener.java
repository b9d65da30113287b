/*
 * Restores the list's current item when the slide-back animation ends. mCurrentItem is read at
 * that moment, not when the listener was created.
 */
package com.android.mms.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class SlideInRestoreListener extends AnimatorListenerAdapter {
    final ThreadSelectionCallback owner;

    SlideInRestoreListener(final ThreadSelectionCallback threadSelectionCallback) {
        this.owner = threadSelectionCallback;
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        owner.conversationList.mCurrentItem.restore();
    }
}
