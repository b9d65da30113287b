/*
 * Click handler that calls editDone on the slide duration edit activity for any click on the view
 * it is attached to.
 */
package com.android.mms.ui;

import android.view.View;

class SlideDurationClickListener implements View.OnClickListener {
	final EditSlideDurationActivity activity;

	SlideDurationClickListener(EditSlideDurationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.editDone();
	}
}
