/*
 * Observer that registers itself on the given notifier when constructed. On each notification it
 * opens the compose screen through the activity if MmsApp records screen 1 now and screen 2 last.
 */
package com.android.mms.ui;

import com.android.mms.MmsApp;
import com.android.mms.util.MmsLog;

import java.util.Observable;
import java.util.Observer;

public class ThreadIdObserver2 implements Observer {
	final ConversationListPad2 activity;

	public ThreadIdObserver2(ConversationListPad2 activity,
			ThreadIdNotifier tidNotifier) {
		this.activity = activity;
		tidNotifier.addObserver(this);
	}

	/**
	 * The notifier's stored id is not read; the target thread comes from MmsApp.draftThreadId. For
	 * example, a draft id of 0 opens thread 0 and a draft id of 9 opens thread 9, and both
	 * branches set DDS to false first. With any other screen values nothing happens.
	 */
	@Override
	public void update(Observable arg0, Object arg1) {
		MmsLog.verbose("ConversationListPad.ThreadidObserver", "update");
		if ((MmsApp.nowScreen == 1)
				&& (MmsApp.lastScreen == 2)
				&& (MmsApp.draftThreadId == 0)) {
			MmsLog.verbose("ConversationListPad.ThreadidObserver",
					"update,threadId=" + MmsApp.draftThreadId);
			MmsApp.setIsDDS(false);
			activity.openComposeForThread(0);
		} else if ((MmsApp.nowScreen == 1)
				&& (MmsApp.lastScreen == 2)
				&& (MmsApp.draftThreadId != 0)) {
			MmsLog.verbose("ConversationListPad.ThreadidObserver",
					"update,threadId=" + MmsApp.draftThreadId);
			MmsApp.setIsDDS(false);
			activity.openComposeForThread(MmsApp.draftThreadId);
		}
	}
}
