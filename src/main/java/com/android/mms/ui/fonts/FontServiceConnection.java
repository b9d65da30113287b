package com.android.mms.ui.fonts;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Connection of a FontServiceClient to FontManagerService: on connect the client gets the font
 * manager, registers its callback and tells its listeners.
 */
class FontServiceConnection implements ServiceConnection {
	final FontServiceClient client;

	FontServiceConnection(FontServiceClient client) {
		this.client = client;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		client.service = FontManagerStub.asInterface(binder);
		if (client.service != null) {
			try {
				client.service.registerListener(client.callback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		client.notifyConnected();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		client.service = null;
	}
}
