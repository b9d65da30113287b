/*
 * Dialog button handler that marks the activity as exiting and then finishes it.
 */
package com.android.mms.ui;

import android.content.DialogInterface;

class ComposeDiscardClickListener implements DialogInterface.OnClickListener {
	final ComposeMessageActivity activity;

	ComposeDiscardClickListener(ComposeMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The flag is set before finish() is requested, so it is already true for anything that
		// runs during shutdown.
		this.activity.exitRequested = true;
		this.activity.finish();
	}
}
