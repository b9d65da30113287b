/*
 * Forwards the overlay's hide-animation callbacks to the optional hideListener and keeps the
 * FadingOverlay's flags in step. cancelling becomes true when the animation starts, and both
 * cancelling and showing go back to false when it ends.
 */
package com.android.mms.ui;

import android.view.animation.Animation;

class ForwardingAnimationListener2
  implements Animation.AnimationListener
{
  final FadingOverlay holder;

  ForwardingAnimationListener2(FadingOverlay holder)
  {
    this.holder = holder;
  }

  @Override
  public void onAnimationEnd(Animation animation)
  {
    // The overlay view is removed and the pending dismissRunnable dropped before the listener is
    // told of the end, so the listener sees the overlay already gone.
    holder.decorView.removeView(holder.overlayLayout);
    holder.mHandler.removeCallbacks(holder.dismissRunnable);
    if (holder.hideListener != null)
    {
      holder.hideListener.onAnimationEnd(animation);
    }
    holder.cancelling = false;
    holder.showing = false;
  }

  @Override
  public void onAnimationRepeat(Animation animation)
  {
    if (holder.hideListener != null)
    {
      holder.hideListener.onAnimationRepeat(animation);
    }
  }

  @Override
  public void onAnimationStart(Animation animation)
  {
    if (holder.hideListener != null)
    {
      holder.hideListener.onAnimationStart(animation);
    }
    holder.cancelling = true;
  }
}
