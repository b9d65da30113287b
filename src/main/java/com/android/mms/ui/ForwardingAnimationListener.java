/*
 * Relays show-animation events from a FadingOverlay to its optional showListener, and marks the
 * overlay as cancelling while the animation runs.
 */
package com.android.mms.ui;

import android.view.animation.Animation;

class ForwardingAnimationListener implements Animation.AnimationListener {
    final FadingOverlay owner;

    ForwardingAnimationListener(FadingOverlay fadingOverlay) {
        this.owner = fadingOverlay;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // When the show animation ends, dismissal is scheduled after mDuration milliseconds; only
        // then is the listener told and the flag cleared.
        this.owner.mHandler.postDelayed(this.owner.dismissRunnable, this.owner.mDuration);
        if (this.owner.showListener != null) {
            this.owner.showListener.onAnimationEnd(animation);
        }
        this.owner.cancelling = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        if (this.owner.showListener != null) {
            this.owner.showListener.onAnimationRepeat(animation);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (this.owner.showListener != null) {
            this.owner.showListener.onAnimationStart(animation);
        }
        this.owner.cancelling = true;
    }
}
