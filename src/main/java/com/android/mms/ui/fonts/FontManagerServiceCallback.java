/*
 * Binder interface for font-loading events sent back to a client: start, progress strings and
 * completion. Each method can throw RemoteException.
 */
package com.android.mms.ui.fonts;

import android.os.IInterface;
import android.os.RemoteException;

public interface FontManagerServiceCallback extends IInterface
{
    public void onProgress(String[] infos) throws RemoteException;

    public void startLoading() throws RemoteException;
    public void onLoadingComplete() throws RemoteException;

}
