/*
 * Receives font service events: connection, newly installed font names, loading start and end.
 */
package com.android.mms.ui.fonts;

public abstract interface FontListener
{
  public abstract void onServiceConnected();

  public abstract void onFontsInstalled(String... fontNames);

  public abstract void startLoading();

  public abstract void onLoadingFinished();
}
