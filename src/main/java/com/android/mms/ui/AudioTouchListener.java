/*
 * Gives focus to the audio item on any touch of its row, returning false so normal touch handling
 * still runs.
 */
package com.android.mms.ui;

import android.view.MotionEvent;
import android.view.View;

class AudioTouchListener implements View.OnTouchListener {
	final AudioItemView audioView;

    AudioTouchListener(AudioItemView view) {
		audioView = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		audioView.requestFocus();
		return false;
	}
}
