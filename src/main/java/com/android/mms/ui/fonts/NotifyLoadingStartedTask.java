/*
 * Tells every registered listener that font loading has started. The client's live list is read
 * under its lock in onPostExecute, on the main thread.
 */
package com.android.mms.ui.fonts;

import android.os.AsyncTask;

import java.util.Iterator;

class NotifyLoadingStartedTask extends AsyncTask<Void, Void, Void> {
	final FontManagerCallback adapter;

	NotifyLoadingStartedTask(FontManagerCallback fontManagerCallback) {
		adapter = fontManagerCallback;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		synchronized (adapter.client.mCallbacks) {
			if (!adapter.client.mCallbacks.isEmpty())
				try {
					Iterator<FontListener> iterator = adapter.client.mCallbacks
							.iterator();

					while (iterator.hasNext()) {
						((FontListener) iterator.next()).startLoading();
					}
				} catch (Exception e) {
					// The exception is printed and the remaining listeners are skipped; nothing is
					// rethrown to the caller.
					e.printStackTrace();
				}
		}
	}
}
