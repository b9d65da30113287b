/*
 * Shows a view as an overlay on an activity's window decor for a limited time. show() attaches the
 * wrapping FrameLayout to the decor view. It then either fades the layout in or, without a show
 * animation, schedules dismissRunnable after mDuration milliseconds. cancel() fades the layout
 * out, or removes it at once when there is no hide animation. The showing flag guards both calls,
 * so a repeated call does nothing; the listeners and the runnable all receive this overlay.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

public class FadingOverlay
{

    public FadingOverlay(Activity activity, View view)
    {
        showing = false;
        cancelling = false;
        mHandler = new Handler();
        // The default display time is 2000 ms; setDuration only affects show calls made
        // afterwards.
        mDuration = 2000L;
        dismissRunnable = new CancelTaskRunnable(this);
        showAnimationListener = new ForwardingAnimationListener(this);
        hideAnimationListener = new ForwardingAnimationListener2(this);
        decorView = (ViewGroup)activity.getWindow().getDecorView();
        overlayLayout = new FrameLayout(activity.getBaseContext());
        // Full width, wrap height, anchored at the bottom center
        layoutParams = new android.widget.FrameLayout.LayoutParams(-1, -2, 87);
        // Gravity 87 is Gravity.BOTTOM (80) combined with FILL_HORIZONTAL (7).
        overlayLayout.setLayoutParams(layoutParams);
        showAnimation = new AlphaAnimation(0.0F, 1.0F);
        showAnimation.setDuration(400L);
        showAnimation.setAnimationListener(showAnimationListener);
        hideAnimation = new AlphaAnimation(1.0F, 0.0F);
        hideAnimation.setDuration(400L);
        hideAnimation.setAnimationListener(hideAnimationListener);
        content = view;
        // The content view is wrapped once here and reused on every show.
        overlayLayout.addView(content);
        // By default a tap on the overlay goes to a cancel listener; setOnClickListener replaces
        // it.
        overlayLayout.setOnClickListener(new CancelClickListener(this));
    }

    public void setShowAnimation(Animation animation)
    {
        showAnimation = animation;
        // Any duration already set on the passed animation is overwritten with 400 ms, matching
        // the default fades.
        showAnimation.setDuration(400L);
        showAnimation.setAnimationListener(showAnimationListener);
    }

    public void setHideAnimation(Animation animation)
    {
        hideAnimation = animation;
        hideAnimation.setDuration(400L);
        hideAnimation.setAnimationListener(hideAnimationListener);
    }

    public void cancel()
    {
        // Nothing happens when the overlay is hidden or the cancelling flag is set.
        if(isShowing() && !cancelling)
            if(hideAnimation != null)
            {
                // Only the hide animation starts here; the layout stays attached and showing stays
                // true while it runs.
                overlayLayout.startAnimation(hideAnimation);
            } else
            {
                decorView.removeView(overlayLayout);
                // Removing the pending auto-dismiss stops dismissRunnable from firing after a
                // manual cancel.
                mHandler.removeCallbacks(dismissRunnable);
                showing = false;
            }
    }

    public boolean isShowing()
    {
        return showing;
    }

    public void setDuration(long l)
    {
        mDuration = l;
    }

    public void setOnClickListener(android.view.View.OnClickListener onclicklistener)
    {
        mOnClickListener = onclicklistener;
        // Replacing the listener drops the default cancel-on-tap, so taps dismiss the overlay only
        // if the new listener does so.
        overlayLayout.setOnClickListener(onclicklistener);
    }

    public void show()
    {
        // A second show while visible is ignored, so the layout is never added to the decor view
        // twice.
        if(!isShowing())
        {
            decorView.addView(overlayLayout);
            showing = true;
            if(showAnimation != null)
            {
                // With a show animation, show() itself posts no dismiss timer.
                overlayLayout.startAnimation(showAnimation);
            } else
            {
                mHandler.postDelayed(dismissRunnable, mDuration);
            }
        }
    }

    boolean showing;
    boolean cancelling;
    Handler mHandler;
    android.view.View.OnClickListener mOnClickListener;
    ViewGroup decorView;
    long mDuration;
    FrameLayout overlayLayout;
    Runnable dismissRunnable;
    private FrameLayout.LayoutParams layoutParams;
    private Animation showAnimation;
    private Animation hideAnimation;
    private View content;
    private android.view.animation.Animation.AnimationListener showAnimationListener;
    private android.view.animation.Animation.AnimationListener hideAnimationListener;
    Animation.AnimationListener showListener;
    Animation.AnimationListener hideListener;
}
