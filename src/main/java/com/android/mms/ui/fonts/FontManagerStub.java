/*
 * Server side of the font service's Binder interface. This abstract Binder decodes incoming
 * transactions and calls the IFontManager methods that a subclass implements. asInterface gives
 * callers either the local object or a FontManagerProxy. The descriptor and transaction codes are
 * shared with FontManagerProxy, and each case reads arguments and writes results in exactly the
 * order the proxy uses.
 */
package com.android.mms.ui.fonts;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

public abstract class FontManagerStub extends Binder implements IFontManager {
	
	/**
	 * Both sides write and check this descriptor as the interface token.
	 */
	private static final String DESCRIPTOR = "com.android.mms.ui.fonts.FontManagerServiceBinder";
	
	/**
	 * The proxy sends these same constants, so changing one changes the codes on both sides.
	 */
	static final int TRANSACTION_startScanning = 1;
	static final int TRANSACTION_stopScanning = 2;
	static final int TRANSACTION_isLoaded = 3;
	static final int TRANSACTION_isScanning = 4;
	static final int TRANSACTION_updateFonts = 5;
	static final int TRANSACTION_isFontInstalled = 6;
	static final int TRANSACTION_getFontName = 7;
	static final int TRANSACTION_registerListener = 8;
	static final int TRANSACTION_unregisterListener = 9;
	static final int TRANSACTION_getFont = 10;
	static final int TRANSACTION_getFontList = 11;
	static final int TRANSACTION_rescan = 12;
	
	public FontManagerStub() {
		// Registering the descriptor lets queryLocalInterface find this object when the caller is
		// in the same process.
		this.attachInterface(this, DESCRIPTOR);
	}
	
	/**
	 * Returns null for a null binder and the object itself when it lives in this process.
	 * Otherwise it returns a proxy that sends every call over Binder.
	 */
	public static IFontManager asInterface(IBinder binder) {
		if (binder == null) return null;
		
		IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
		if (iface != null && iface instanceof IFontManager) {
			return (IFontManager) iface;
		}
		else {
			return new FontManagerProxy(binder);
		}
	}
	
	@Override
	public IBinder asBinder() {
		return this;
	}
	
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch(code) {
		// Answers the standard interface query with the descriptor, without a token check.
		case IBinder.INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_registerListener: {
			// enforceInterface compares the token the proxy wrote and throws SecurityException on
			// a mismatch.
			data.enforceInterface(DESCRIPTOR);
			registerListener(FontManagerServiceCallbackStub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_unregisterListener: {
			data.enforceInterface(DESCRIPTOR);
			unregisterListener(FontManagerServiceCallbackStub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getFont: {
			data.enforceInterface(DESCRIPTOR);
			Font font = getFont(data.readInt());
			reply.writeNoException();
			if (font != null) {
				reply.writeInt(1);
				// PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel that the font is being written
				// as a return value.
				font.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			}
			else {
				reply.writeInt(0);
			}
			return true;
		}
		case TRANSACTION_getFontName: {
			data.enforceInterface(DESCRIPTOR);
			String name = getFontName(data.readInt());
			reply.writeNoException();
			reply.writeString(name);
			return true;
		}
		case TRANSACTION_isFontInstalled: {
			data.enforceInterface(DESCRIPTOR);
			boolean installed = isFontInstalled(data.readInt(), data.readString());
			reply.writeNoException();
			reply.writeInt(installed?1:0);
			return true;
		}
		case TRANSACTION_updateFonts: {
			data.enforceInterface(DESCRIPTOR);
			List<Font> updateFonts = data.createTypedArrayList(Font.CREATOR);
			updateFonts(updateFonts);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_isScanning: {
			data.enforceInterface(DESCRIPTOR);
			boolean scanning = isScanning();
			reply.writeNoException();
			reply.writeInt(scanning?1:0);
			return true;
		}
		case TRANSACTION_rescan: {
			data.enforceInterface(DESCRIPTOR);
			rescan();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_isLoaded: {
			data.enforceInterface(DESCRIPTOR);
			boolean loaded = isLoaded();
			reply.writeNoException();
			reply.writeInt(loaded?1:0);
			return true;
		}
		case TRANSACTION_stopScanning: {
			data.enforceInterface(DESCRIPTOR);
			stopScanning();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_startScanning: {
			data.enforceInterface(DESCRIPTOR);
			startScanning();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getFontList: {
			data.enforceInterface(DESCRIPTOR);
			List<Font> fonts = getFontList();
			reply.writeNoException();
			reply.writeTypedList(fonts);
			return true;
		}
		}
		// Codes not handled above fall back to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}

}
