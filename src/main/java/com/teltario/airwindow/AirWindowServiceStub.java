/*
 * Receives remote calls and dispatches each transaction code to one of six getters that a concrete
 * subclass supplies. onTransact checks the caller's interface token, calls the getter, then writes
 * a no-exception header followed by the result as an int. The constructor registers the same
 * descriptor string that every check uses, and codes it does not know go to Binder's default
 * handling.
 */
package com.teltario.airwindow;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AirWindowServiceStub extends Binder implements IAirWindow {

    /**
     * These codes must match the numbers a calling proxy sends for the same methods; renumbering
     * any of them breaks existing callers.
     */
    private static final int TRANSACTION_getX = 1;
    private static final int TRANSACTION_getY = 2;
    private static final int TRANSACTION_getWidth = 3;
    private static final int TRANSACTION_getHeight = 4;
    private static final int TRANSACTION_isHorizontalFit = 5;
    private static final int TRANSACTION_isVerticalFlipped = 6;

    public AirWindowServiceStub() {
        // Registering the descriptor lets a caller in the same process get this object back
        // directly instead of going through parcels.
        attachInterface(this, "com.teltario.airwindow.IAirWindowService");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION:
                // Answers the standard descriptor query so a client can confirm which interface
                // this binder serves.
                reply.writeString("com.teltario.airwindow.IAirWindowService");
                return true;
            case TRANSACTION_getX: {
                // Throws if the parcel does not begin with this descriptor; every getter case
                // repeats this check before doing anything else.
                data.enforceInterface("com.teltario.airwindow.IAirWindowService");
                int result = this.getX();
                // The exception header must come before the value, because the caller reads it
                // first.
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case TRANSACTION_getY: {
                data.enforceInterface("com.teltario.airwindow.IAirWindowService");
                int result = this.getY();
                reply.writeNoException();
                reply.writeInt(result);
                return true;

            }
            case TRANSACTION_getWidth: {
                data.enforceInterface("com.teltario.airwindow.IAirWindowService");
                int result = this.getWidth();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case TRANSACTION_getHeight: {
                data.enforceInterface("com.teltario.airwindow.IAirWindowService");
                int result = this.getHeight();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case TRANSACTION_isHorizontalFit: {
                data.enforceInterface("com.teltario.airwindow.IAirWindowService");
                boolean result = this.isHorizontalFit();
                reply.writeNoException();
                // Booleans travel as ints: 1 for true, 0 for false.
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case TRANSACTION_isVerticalFlipped: {
                data.enforceInterface("com.teltario.airwindow.IAirWindowService");
                boolean result = this.isVerticalFlipped();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
