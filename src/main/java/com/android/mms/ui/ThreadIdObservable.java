/*
 * Observable that stores a new thread id and notifies every registered observer.
 */
package com.android.mms.ui;

import java.util.Observable;

public class ThreadIdObservable extends Observable {
	final ComposeMessageActivity activity;
	private long threadId = 0;

	public ThreadIdObservable(ComposeMessageActivity activity) {
		this.activity = activity;
	}

	public void setThreadId(long threadId) {
		this.threadId = threadId;
		// setChanged() must come first, because notifyObservers() does nothing without it.
		// Observers receive null as the data argument.
		setChanged();
		notifyObservers();
	}

}
