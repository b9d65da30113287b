/*
 * Replays the toast animation once. The first onAnimationEnd restarts it and sets the owner's
 * animating flag, so the second end does nothing and the set plays twice per showToast.
 */
package com.android.mms.ui;

import android.view.animation.Animation;

import com.android.mms.util.MmsLog;

class HudToastAnimationListener implements Animation.AnimationListener
{
    final HudToast owner;
    
    HudToastAnimationListener(HudToast owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void onAnimationEnd(Animation animation)
    {
        MmsLog.debug(owner.TAG, "onAnimationEnd");
        if (!owner.animating)
        {
            // The flag is checked before restarting, so a repeat end cannot loop forever.
            animation.start();
            owner.animating = true;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        MmsLog.debug(owner.TAG, "onAnimationStart");
    }
}
