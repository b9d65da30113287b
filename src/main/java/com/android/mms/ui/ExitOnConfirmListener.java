/*
 * Callback that finishes the given list activity whenever a result arrives, whether or not it was
 * confirmed.
 */
package com.android.mms.ui;

class ExitOnConfirmListener implements ResultCallback {
	final ConversationListPad2 activity;

	ExitOnConfirmListener(ConversationListPad2 activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(boolean confirmed) {
		activity.finish();
	}
}
