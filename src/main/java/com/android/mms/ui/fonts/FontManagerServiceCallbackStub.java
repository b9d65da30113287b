/*
 * Receives the callback methods on the other side of a binder. onTransact checks the interface
 * token, reads the arguments and calls the abstract callback methods that a subclass implements.
 * asInterface lets a caller use one IBinder either way: it returns the same object within the
 * process and a FontManagerServiceCallbackProxy across processes.
 */
package com.android.mms.ui.fonts;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class FontManagerServiceCallbackStub extends Binder implements FontManagerServiceCallback
{
    /**
     * The proxy writes this token and onTransact enforces it, so both sides must use the same
     * string.
     */
    static final String DESCRIPTOR = "com.android.mms.ui.fonts.FontManagerServiceCallback";

    public FontManagerServiceCallbackStub() {
        // Registers this object under DESCRIPTOR so that queryLocalInterface finds it within the
        // same process.
        this.attachInterface(this, DESCRIPTOR);
    }

    public static FontManagerServiceCallback asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localIInterface = binder
                .queryLocalInterface(DESCRIPTOR);
        // A local match is returned directly, which avoids parceling the calls.
        if ((localIInterface != null)
                && ((localIInterface instanceof FontManagerServiceCallback))) {
            return (FontManagerServiceCallback) localIInterface;
        }

        return new FontManagerServiceCallbackProxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            // Answers the framework's query for the interface descriptor.
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case 0x00000001: //startLoading
            {
                // enforceInterface throws SecurityException when the token written by the sender
                // does not match DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                this.startLoading();
                reply.writeNoException();
                return true;
            }
            case 0x00000002: //onProgress
            {
                data.enforceInterface(DESCRIPTOR);
                String[] arg0 = data.createStringArray();
                this.onProgress(arg0);
                reply.writeNoException();
                return true;
            }
            case 0x00000003: //onLoadingComplete
            {
                data.enforceInterface(DESCRIPTOR);
                this.onLoadingComplete();
                reply.writeNoException();
                return true;
            }
        }
        // Unknown codes go to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
