/*
 * Routes cancel-icon taps to the audio item: it takes focus, then its cancel listener is called
 * when one is set.
 */
package com.android.mms.ui;

import android.view.View;

class AudioClickListener implements View.OnClickListener {
	final AudioItemView audioView;

    AudioClickListener(AudioItemView view) {
		audioView = view;
	}

	@Override
	public void onClick(View v) {
		if(audioView.listener != null) {
			audioView.requestFocus();
			audioView.listener.onCancel();
		}
	}
}
