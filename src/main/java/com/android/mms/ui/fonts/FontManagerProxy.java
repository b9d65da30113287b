/*
 * Client side of the font service's Binder interface: each call packs its arguments into a Parcel,
 * sends it to the remote binder under the matching FontManagerStub transaction code, and unpacks
 * the reply. Every method follows the same order: write the interface token, write the arguments,
 * transact, rethrow any remote exception through readException, then read the result. Both parcels
 * are recycled in finally, even when the call throws. Each reply must be read in the order
 * FontManagerStub.onTransact writes it for that code.
 */
package com.android.mms.ui.fonts;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

class FontManagerProxy implements IFontManager {
	
	/**
	 * Binder of the service object; every call goes through it, and asBinder hands it back.
	 */
	private IBinder remote;
	
	FontManagerProxy(IBinder remote) {
		this.remote = remote;
	}
	
	@Override
	public void registerListener(FontManagerServiceCallback cb) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			// The token must equal the stub's descriptor, which enforceInterface checks before the
			// stub reads any arguments.
			_data.writeInterfaceToken("com.android.mms.ui.fonts.FontManagerServiceBinder");
			// A null callback is sent as a null binder; the stub turns it back into null, and
			// LocalFontManager ignores it.
			_data.writeStrongBinder((cb != null ? cb.asBinder() : null));
			// Flags 0 make this a blocking two-way call, so the reply, with any exception recorded
			// in it, is ready when transact returns.
			remote.transact(FontManagerStub.TRANSACTION_registerListener, _data, _reply, 0);
			_reply.readException();
		}
		finally {
			_reply.recycle();
			_data.recycle();
		}
	}
	
	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public void unregisterListener(FontManagerServiceCallback cb)
			throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.android.mms.ui.fonts.FontManagerServiceBinder");
			_data.writeStrongBinder((cb != null ? cb.asBinder() : null));
			remote.transact(FontManagerStub.TRANSACTION_unregisterListener, _data, _reply, 0);
			_reply.readException();
		}
		finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public Font getFont(int index) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.android.mms.ui.fonts.FontManagerServiceBinder");
			_data.writeInt(index);
			remote.transact(FontManagerStub.TRANSACTION_getFont, _data, _reply, 0);
			_reply.readException();
			// The stub writes 1 before a font and 0 for null, so this flag decides whether a Font
			// follows in the reply.
			if (_reply.readInt() != 0)
				return Font.CREATOR.createFromParcel(_reply);
			else
				return null;
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public String getFontName(int index) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.android.mms.ui.fonts.FontManagerServiceBinder");
			_data.writeInt(index);
			remote.transact(FontManagerStub.TRANSACTION_getFontName, _data, _reply, 0);
			_reply.readException();
			return _reply.readString();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public boolean isFontInstalled(int scheme, String value) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.android.mms.ui.fonts.FontManagerServiceBinder");
			_data.writeInt(scheme);
			_data.writeString(value);
			remote.transact(FontManagerStub.TRANSACTION_isFontInstalled, _data, _reply, 0);
			_reply.readException();
			// Booleans travel as ints, which the stub writes as 1 or 0.
			return _reply.readInt() != 0;
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public void updateFonts(List<Font> updateFonts) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.android.mms.ui.fonts.FontManagerServiceBinder");
			// A null list is written as a count of -1 and arrives at the stub as null.
			_data.writeTypedList(updateFonts);
			remote.transact(FontManagerStub.TRANSACTION_updateFonts, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public boolean isScanning() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.android.mms.ui.fonts.FontManagerServiceBinder");
			remote.transact(FontManagerStub.TRANSACTION_isScanning, _data, _reply, 0);
			_reply.readException();
			return _reply.readInt() != 0;
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public void rescan() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.android.mms.ui.fonts.FontManagerServiceBinder");
			remote.transact(FontManagerStub.TRANSACTION_rescan, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public boolean isLoaded() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.android.mms.ui.fonts.FontManagerServiceBinder");
			remote.transact(FontManagerStub.TRANSACTION_isLoaded, _data, _reply, 0);
			_reply.readException();
			return _reply.readInt() != 0;
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public void stopScanning() throws RemoteException {		
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.android.mms.ui.fonts.FontManagerServiceBinder");
			remote.transact(FontManagerStub.TRANSACTION_stopScanning, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public void startScanning() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.android.mms.ui.fonts.FontManagerServiceBinder");
			remote.transact(FontManagerStub.TRANSACTION_startScanning, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public List<Font> getFontList() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.android.mms.ui.fonts.FontManagerServiceBinder");
			remote.transact(FontManagerStub.TRANSACTION_getFontList, _data, _reply, 0);
			_reply.readException();
			// Rebuilds the list with Font.CREATOR in the order the stub wrote it; a null list on
			// the stub side arrives here as null.
			return _reply.createTypedArrayList(Font.CREATOR);
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

}
