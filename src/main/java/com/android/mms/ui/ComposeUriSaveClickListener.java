/*
 * Dialog button handler that exports messages to the given Uri when one was supplied. The dialog
 * is dismissed either way, even for a null Uri.
 */
package com.android.mms.ui;

import android.content.DialogInterface;
import android.net.Uri;

class ComposeUriSaveClickListener implements DialogInterface.OnClickListener {
	final ComposeMessageActivity activity;
	private Uri mUri = null;

	public ComposeUriSaveClickListener(ComposeMessageActivity activity, Uri uri) {
		this.activity = activity;
		this.mUri = uri;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (this.mUri != null) {
			activity.exportMessages(this.mUri);
		}
		dialog.dismiss();
	}
}
