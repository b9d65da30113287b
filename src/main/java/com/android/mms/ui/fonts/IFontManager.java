/*
 * Declares the font service operations shared by the Binder stub, its proxy and the in-process
 * LocalFontManager; each throws RemoteException so calls can cross process boundaries.
 */
package com.android.mms.ui.fonts;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IFontManager extends IInterface {

	void registerListener(
			FontManagerServiceCallback fontManagerServiceCallback)
			throws RemoteException;

	void unregisterListener(
			FontManagerServiceCallback fontManagerServiceCallback)
			throws RemoteException;

	/**
	 * May return null; over Binder, a presence flag ahead of the font carries the null.
	 */
	Font getFont(int index) throws RemoteException;

	String getFontName(int index) throws RemoteException;

	boolean isFontInstalled(int scheme, String value) throws RemoteException;

	void updateFonts(List<Font> updateFonts) throws RemoteException;

	boolean isScanning() throws RemoteException;

	void rescan() throws RemoteException;

	boolean isLoaded() throws RemoteException;

	void stopScanning() throws RemoteException;

	void startScanning() throws RemoteException;

	List<Font> getFontList() throws RemoteException;

}
