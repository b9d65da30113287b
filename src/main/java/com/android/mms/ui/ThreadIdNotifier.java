/*
 * Observable that stores a thread id and notifies registered observers; setChanged has to come
 * before notifyObservers, or no notification is sent.
 */
package com.android.mms.ui;

import java.util.Observable;

public class ThreadIdNotifier extends Observable {
	final ConversationListPad2 activity;
	private long threadId = 0;

	public ThreadIdNotifier(ConversationListPad2 activity) {
		this.activity = activity;
	}

	public void setThreadId(long id) {
		threadId = id;
		setChanged();
		notifyObservers();
	}
}
