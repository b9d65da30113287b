/*
 * Dialog button handler that imports messages from the given Uri when one was supplied. The dialog
 * is dismissed either way, even for a null Uri.
 */
package com.android.mms.ui;

import android.content.DialogInterface;
import android.net.Uri;

class ComposeUriOpenClickListener implements DialogInterface.OnClickListener {
	final ComposeMessageActivity activity;
	private Uri mUri = null;

	public ComposeUriOpenClickListener(ComposeMessageActivity activity, Uri uri) {
		this.activity = activity;
		this.mUri = uri;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (this.mUri != null) {
			activity.importMessages(this.mUri);
		}
		dialog.dismiss();
	}
}
