/*
 * Binds to the font manager service and wraps its remote calls for the UI. Construction binds at
 * once. Until service is filled in, each wrapper returns null or false or does nothing, and a
 * RemoteException yields the same default. Listeners registered here are kept in mCallbacks, which
 * notifyConnected and the notify tasks read under its lock. The shared callback object turns
 * service events into those listener notifications.
 */
package com.android.mms.ui.fonts;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class FontServiceClient {
	/**
	 * The same instance is passed to bindService and unbindService, so it must be kept for
	 * unbinding.
	 */
	private ServiceConnection connection = new FontServiceConnection(this);
	IFontManager service;
	private Context mContext;
	final ArrayList<FontListener> mCallbacks = new ArrayList<FontListener>();
	FontManagerServiceCallback callback = new FontManagerCallback(this);

	public FontServiceClient(Context context) {
		mContext = context;

		connect();
	}

	final void notifyConnected() {
		ArrayList<FontListener> callbacks;
		synchronized (mCallbacks) {
			// A copy is taken under the lock, so listeners run without holding it and may add or
			// remove callbacks while being notified.
			callbacks = (ArrayList<FontListener>) mCallbacks.clone();
		}
		if (callbacks != null) {
			for (FontListener cb : callbacks) {
				cb.onServiceConnected();
			}

		}
	}

	public void addCallback(FontListener callback) {
		synchronized (mCallbacks) {
			// Duplicates are ignored, so a listener added twice is still notified once per event.
			if (!mCallbacks.contains(callback))
				mCallbacks.add(callback);
		}
	}

	public void removeCallback(FontListener callback) {
		synchronized (mCallbacks) {
			mCallbacks.remove(callback);
		}
	}

	public Font getFont(int id) {
		Font font = null;

		if (service != null)
			try {
				font = service.getFont(id);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}

		return font;
	}

	public String getFontPath(int id) {
		String fontPath = null;

		if (service != null)
			try {
				fontPath = service.getFontName(id);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}

		return fontPath;
	}

	/**
	 * This only asks the service whether a font of this type and name is installed, and returns
	 * false without a connection.
	 */
	public boolean selectFont(int type, String name) {
		boolean result = false;

		if (service != null) {
			try {
				result = service.isFontInstalled(type, name);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public void addFonts(List<Font> fonts) {
		if (service != null) {
			try {
				service.updateFonts(fonts);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isScanning() {
		boolean result = false;

		if (service != null)
			try {
				result = service.isScanning();
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		return result;
	}

	public void clearCallbacks() {
		synchronized (mCallbacks) {
			mCallbacks.clear();
		}
	}

	public boolean isInitialized() {
		boolean b = false;

		if (service != null)
			try {
				b = service.isLoaded();
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}

		return b;
	}

	public void startScan() {
		if (service != null)
			try {
				service.startScanning();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	}

	public List<Font> getFonts() {
		List<Font> fonts = null;

		if (service != null) {
			try {
				fonts = service.getFontList();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return fonts;
	}

	public void disconnect() {
		// Unbinding happens only while service is set. unbindService throws
		// IllegalArgumentException for an unregistered connection; it is ignored so that service
		// is still cleared.
		if (service != null) {
			try {
				mContext.getApplicationContext().getApplicationContext()
						.unbindService(connection);
			} catch (IllegalArgumentException e) {
			}
			service = null;
		}
	}

	public void connect() {
		// Binding is skipped while a service is held. Both calls use the application context, not
		// mContext itself.
		if (service == null) {
			Context context = mContext.getApplicationContext();
			Intent intent = new Intent(context, FontManagerService.class);

			context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
			// Starting the service as well as binding it keeps it running after unbinding, until
			// it is stopped.
			context.startService(intent);
		}
	}
}
