package com.android.mms.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class SwipeBackAnimationListener extends AnimatorListenerAdapter {
    final ListTouchListener mOwner;

    SwipeBackAnimationListener(ListTouchListener owner) {
        mOwner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The row is back in place. New touches are allowed again and the hint is hidden.
        mOwner.mIsSwipeStarted = false;
        mOwner.mIsAnimating = false;
        mOwner.resetSwipe(true);
    }
}
