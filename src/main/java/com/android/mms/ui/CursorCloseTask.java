/*
 * Runnable that closes the cursor held in the activity's mCursor field when it runs.
 */
package com.android.mms.ui;

/**
 * Closes the activity's cursor.
 */
class CursorCloseTask implements Runnable {
	
	final ManageSimMessages activity;
	
	CursorCloseTask(ManageSimMessages activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.mCursor.close();
	}

}
