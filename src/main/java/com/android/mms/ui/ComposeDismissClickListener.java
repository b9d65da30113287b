/*
 * Dialog button handler that sends the message through sendMessage(true) and then dismisses the
 * dialog.
 */
package com.android.mms.ui;

import android.content.DialogInterface;

class ComposeDismissClickListener implements DialogInterface.OnClickListener {
	final ComposeMessageActivity activity;

	ComposeDismissClickListener(ComposeMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.sendMessage(true);
		dialog.dismiss();
	}
}
