/*
 * Sends the callback methods across a binder. Each method writes the interface token and its
 * arguments into a fresh Parcel and sends it with a transaction code.
 * FontManagerServiceCallbackStub.onTransact maps that code back to the same method. The call then
 * rethrows any exception the remote side reported. The codes are 1 for startLoading, 2 for
 * onProgress and 3 for onLoadingComplete, and they must match the stub.
 */
package com.android.mms.ui.fonts;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class FontManagerServiceCallbackProxy implements FontManagerServiceCallback
{
    private IBinder binder;

    FontManagerServiceCallbackProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    @Override
    public void onProgress(String[] params) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(FontManagerServiceCallbackStub.DESCRIPTOR);
            data.writeStringArray(params);
            // Flag 0 makes the call synchronous, so the caller blocks until the remote method
            // returns or throws.
            binder.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void startLoading() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(FontManagerServiceCallbackStub.DESCRIPTOR);
            binder.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onLoadingComplete() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(FontManagerServiceCallbackStub.DESCRIPTOR);
            binder.transact(3, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
