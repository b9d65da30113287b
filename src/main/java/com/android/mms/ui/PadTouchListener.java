/*
 * Drives the draggable divider on ConversationListPad. A press fades the view in and records the
 * press time in lastThreadId, and a release fades it out. Drags move the divider to the finger's
 * raw screen x only once more than 600 milliseconds have passed since the press.
 */
package com.android.mms.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.teltario.message.R;

class PadTouchListener implements View.OnTouchListener {
	final ConversationListPad pad;

    PadTouchListener(ConversationListPad padBase) {
		pad = padBase;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	pad.lastThreadId = System.currentTimeMillis();
                v.setAlpha(1.0f);
                v.startAnimation(AnimationUtils.loadAnimation(pad.getApplicationContext(), 
                		R.anim.division_fade_in));
                break;
            case MotionEvent.ACTION_UP:
            	v.startAnimation(AnimationUtils.loadAnimation(pad.getApplicationContext(), 
            			R.anim.division_fade_out));
                break;
            case MotionEvent.ACTION_MOVE:
            	// Moves within 600 ms of ACTION_DOWN are consumed with no effect; for example, a
            	// drag 400 ms after the press is ignored, and one at 700 ms moves the divider.
            	if (System.currentTimeMillis() > pad.lastThreadId
        				+ 600L) {
					int rawX = (int) event.getRawX();
					pad.moveDivision(rawX);
				}
                break;
            // Other actions, such as a cancel, are not consumed.
            default:
                return false;
        }
        return true;
	}
	
}
