/*
 * Dialog button handler that puts the activity into view state 2 and starts a background delete of
 * every SIM message.
 */
package com.android.mms.ui;

import android.content.DialogInterface;

class DeleteAllClickListener implements DialogInterface.OnClickListener {
	
	final ManageSimMessages activity;
	
	DeleteAllClickListener(ManageSimMessages activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.setViewState(2);
		new DeleteAllTask(activity).execute();
	}

}
