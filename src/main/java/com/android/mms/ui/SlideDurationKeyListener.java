/*
 * Key handler that calls editDone on the slide duration edit activity when the D-pad center key
 * goes down.
 */
package com.android.mms.ui;

import android.view.KeyEvent;
import android.view.View;

class SlideDurationKeyListener implements View.OnKeyListener {
	final EditSlideDurationActivity activity;

	SlideDurationKeyListener(EditSlideDurationActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
				activity.editDone();
				break;

			default:
				break;
			}
		}
		// Returns false, so the view's own key handling still runs, even after editDone.
		return false;
	}
}
