/*
 * Tells every registered listener that font loading has finished. The work happens in
 * onPostExecute on the main thread; the empty doInBackground only moves it there.
 */
package com.android.mms.ui.fonts;

import android.os.AsyncTask;

import java.util.Iterator;

class NotifyLoadingFinishedTask extends AsyncTask<Void, Void, Void> {
	final FontManagerCallback adapter;

	NotifyLoadingFinishedTask(FontManagerCallback fontManagerCallback) {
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
						((FontListener) iterator.next())
								.onLoadingFinished();
					}
				} catch (Exception e) {
					// A listener that throws stops delivery to every listener after it, and the
					// exception is only printed.
					e.printStackTrace();
				}
		}
	}
}
