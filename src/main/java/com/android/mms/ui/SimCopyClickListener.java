/*
 * Dialog button handler that sets view state 2, has the activity copy the SIM messages for the
 * stored address with flag true, then dismisses the dialog.
 */
package com.android.mms.ui;

import android.content.DialogInterface;

class SimCopyClickListener implements DialogInterface.OnClickListener {
	
	final ManageSimMessages activity;
	final String address;
	
	SimCopyClickListener(ManageSimMessages activity, String address) {
		this.activity = activity;
		this.address = address;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.setViewState(2);
		activity.copySmsByAddress(address, true);
		dialog.dismiss();
	}
}
