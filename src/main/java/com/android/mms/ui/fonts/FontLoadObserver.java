/*
 * Receives installed font names plus loading start and end, without connection events.
 */
package com.android.mms.ui.fonts;

public abstract interface FontLoadObserver
{
  public abstract void onFontsInstalled(String... fontNames);

  public abstract void startLoading();

  public abstract void onLoadingFinished();
}
