package com.android.mms.ui;

import com.android.mms.MmsConfig;

/**
 * Runs MmsConfig.initUserVoice on the thread started in onCreate.
 */
class StartupTask implements Runnable {
	final ConversationListPad2 activity;

	StartupTask(ConversationListPad2 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		MmsConfig.initUserVoice(activity);
	}
}
