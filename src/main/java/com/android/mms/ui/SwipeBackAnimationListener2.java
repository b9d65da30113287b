/*
 * Ends a snap-back animation: clears isAnimating so that a new touch down is accepted, then drops
 * the touched row and hides its swipe hint.
 */
package com.android.mms.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class SwipeBackAnimationListener2 extends AnimatorListenerAdapter {
    final SwipeTouchListener owner;

    SwipeBackAnimationListener2(SwipeTouchListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        this.owner.isAnimating = false;
        this.owner.clearTouchedItem(true);
    }
}
