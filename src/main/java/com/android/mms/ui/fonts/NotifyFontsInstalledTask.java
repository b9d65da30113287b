/*
 * Delivers one batch of installed font names to the client's listeners. doInBackground does
 * nothing; onPostExecute, on the main thread, walks the live listener list under its lock.
 */
package com.android.mms.ui.fonts;

import android.os.AsyncTask;

import java.util.Iterator;

class NotifyFontsInstalledTask extends AsyncTask<Void, Void, Void> {
	final FontManagerCallback adapter;
	final String[] fontNames;

	NotifyFontsInstalledTask(FontManagerCallback fontManagerCallback,
			String[] names) {
		adapter = fontManagerCallback;
		fontNames = names;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Holding the lock blocks addCallback and removeCallback on other threads during delivery.
		// An exception from any listener ends the loop, so the listeners after it miss this batch.
		synchronized (adapter.client.mCallbacks) {
			if (!adapter.client.mCallbacks.isEmpty())
				try {
					Iterator<FontListener> iterator = adapter.client.mCallbacks
							.iterator();

					while (iterator.hasNext()) {
						((FontListener) iterator.next())
								.onFontsInstalled(fontNames);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
}
