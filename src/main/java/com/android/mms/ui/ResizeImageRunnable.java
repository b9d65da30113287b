package com.android.mms.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

/**
 * Runnable that holds every argument ComposeUtils.resizeImage takes. These are the context, image
 * URI, handler, part listener, forceLoad flag, maximum width and height, and a completion
 * runnable.
 */
final class ResizeImageRunnable implements Runnable {
  final Context context;
  final Uri uri;
  final Handler handler;
  final PartActionListener listener;
  final boolean forceLoad;
  final int maxWidth;
  final int maxHeight;
  final Runnable onDone;

  ResizeImageRunnable(Context context, Uri uri, Handler handler,
          PartActionListener listener, boolean forceLoad, int maxWidth,
          int maxHeight, Runnable onDone) {
    this.context = context;
    this.uri = uri;
    this.handler = handler;
    this.listener = listener;
    this.forceLoad = forceLoad;
    this.maxWidth = maxWidth;
    this.maxHeight = maxHeight;
    this.onDone = onDone;
  }

  @Override
  public void run() {
    // The arguments are passed in the order they were stored, so the resize starts only when this
    // runnable is run, for example after being posted to a Handler.
    ComposeUtils.resizeImage(this.context, this.uri, this.handler, this.listener,
            this.forceLoad, this.maxWidth, this.maxHeight, this.onDone);
  }
}
