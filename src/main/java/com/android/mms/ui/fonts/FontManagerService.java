package com.android.mms.ui.fonts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

/**
 * Keeps the list of fonts found in installed font packages (FontPackageScanner) and hands it out
 * through LocalFontManager; scan progress goes to the registered callbacks.
 */
public class FontManagerService extends Service {
	final RemoteCallbackList<FontManagerServiceCallback> callbacks =
			new RemoteCallbackList<FontManagerServiceCallback>();
	FontPackageScanner fontManager;

	@Override
	public void onCreate() {
		super.onCreate();
		fontManager = new FontPackageScanner(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalFontManager(this);
	}

	@Override
	public void onDestroy() {
		fontManager.stopScanning();
		callbacks.kill();
		super.onDestroy();
	}

	/**
	 * Sends one event to every callback: 0 loading started, 1 progress (info), 2 loading complete.
	 */
	synchronized void notifyCallbacks(int event, String[] info) {
		int n = callbacks.beginBroadcast();
		for (int i = 0; i < n; i++) {
			try {
				FontManagerServiceCallback cb = callbacks.getBroadcastItem(i);
				if (event == 0) {
					cb.startLoading();
				} else if (event == 1) {
					cb.onProgress(info);
				} else {
					cb.onLoadingComplete();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		callbacks.finishBroadcast();
	}
}
