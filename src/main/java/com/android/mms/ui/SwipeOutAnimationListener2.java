/*
 * Ends a swipe-out animation: the touched row becomes the swiped row and the fragment's current
 * item, its actions fade in, its icon fades out, and the thread at the row's recorded position is
 * opened.
 */
package com.android.mms.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class SwipeOutAnimationListener2 extends AnimatorListenerAdapter {
    final SwipeTouchListener owner;

    SwipeOutAnimationListener2(SwipeTouchListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        this.owner.swipedItem = this.owner.touchedItem;
        this.owner.swipedItem.swipeActions.setVisibility(0);
        this.owner.swipedItem.swipeActions.startAnimation(this.owner.fadeInAnimation);
        this.owner.swipedItem.swipeIcon.startAnimation(this.owner.fadeOutAnimation);
        this.owner.swipedItem.swipeIcon.setVisibility(8);
        this.owner.fragment.currentItem = this.owner.swipedItem;
        this.owner.swipedItem.swiped = true;
        this.owner.isAnimating = false;
        // False keeps the swipe hint visible; touchedItem had to stay set until here, which is why
        // a cancel during an animation does not clear it.
        this.owner.clearTouchedItem(false);
        this.owner.fragment.swipeDeletePending = true;
        this.owner.openThreadAt(this.owner.position);
    }
}
