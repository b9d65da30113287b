package com.teltario.airwindow;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The air window service's interface (descriptor com.teltario.airwindow.IAirWindowService): the
 * floating window's place and size, and how it fits the screen. AirWindowServiceStub answers it.
 */
public interface IAirWindow extends IInterface {
    int getX() throws RemoteException;

    int getY() throws RemoteException;

    int getWidth() throws RemoteException;

    int getHeight() throws RemoteException;

    boolean isHorizontalFit() throws RemoteException;

    boolean isVerticalFlipped() throws RemoteException;
}
