/*
 * Countdown timer that ignores its ticks and, when it finishes, puts exactly one fresh message 6
 * on the owner's handler in place of any already queued. Restarting a timer therefore delays that
 * message.
 */
package com.android.mms.ui;

import android.os.CountDownTimer;

class DelayedRefreshTimer extends CountDownTimer 
{
    final FilterSearchFragment owner;
    
    DelayedRefreshTimer(FilterSearchFragment owner, long millisInFuture, long countDownInterval) 
    {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
    }

    @Override
    public void onFinish() 
    {
        // start query when the timer finishes
        owner.mHandler.removeMessages(6);
        // Sending only after removeMessages keeps a single message 6 queued.
        owner.mHandler.sendEmptyMessage(6);
    }

    @Override
    public void onTick(long millisUntilFinished) 
    {
    }
}
