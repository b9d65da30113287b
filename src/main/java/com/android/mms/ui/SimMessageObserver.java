/*
 * Content observer that reloads the activity's SIM message list on each change notification, with
 * callbacks delivered through the given handler.
 */
package com.android.mms.ui;

import android.database.ContentObserver;
import android.os.Handler;

class SimMessageObserver extends ContentObserver {
	
	final ManageSimMessages activity;
	
	SimMessageObserver(ManageSimMessages activity, Handler handler) {
		super(handler);
		this.activity = activity;
	}
	
	@Override
	public void onChange(boolean selfChange) {
		activity.refreshMessages();
	}
}
