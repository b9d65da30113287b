/*
 * Registers itself on a ThreadIdObservable in its constructor. On each notification, it sends the
 * activity to the conversation list when MmsApp shows nowScreen 2 after lastScreen 1.
 */
package com.android.mms.ui;

import com.android.mms.MmsApp;
import com.android.mms.util.MmsLog;

import java.util.Observable;
import java.util.Observer;

public class ThreadIdObserver implements Observer {
	final ComposeMessageActivity activity;

	public ThreadIdObserver(ComposeMessageActivity activity,
			ThreadIdObservable observable) {
		this.activity = activity;
		observable.addObserver(this);
	}

	@Override
	public void update(Observable observable, Object data) {
		MmsLog.debug("ComposeMessageActivity.ThreadidObserver", "update");
		if ((MmsApp.nowScreen == 2) && (MmsApp.lastScreen == 1)
				&& (MmsApp.draftThreadId == 0L)) {
			MmsLog.verbose("ComposeMessageActivity.ThreadidObserver",
					"update,threadId=" + MmsApp.draftThreadId);
			this.activity.goToConversationList(0L);
		} else if ((MmsApp.nowScreen == 2) && (MmsApp.lastScreen == 1)
				&& (MmsApp.draftThreadId != 0L)) {
			MmsLog.verbose("ComposeMessageActivity.ThreadidObserver",
					"update,threadId=" + MmsApp.draftThreadId);
			this.activity.goToConversationList(MmsApp.draftThreadId);
		}
	}

}
