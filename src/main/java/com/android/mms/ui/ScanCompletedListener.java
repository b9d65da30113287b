/*
 * Media-scanner completion listener that does nothing; the path and URI of each scanned file are
 * received and ignored.
 */
package com.android.mms.ui;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
  @Override
  public void onScanCompleted(String path, Uri uri) {
  }
}
