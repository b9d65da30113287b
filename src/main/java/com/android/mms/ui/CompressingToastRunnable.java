/*
 * Runnable that shows a short toast with the compressing string, using the context given at
 * construction, each time it runs.
 */
package com.android.mms.ui;

import android.content.Context;
import android.widget.Toast;

import com.teltario.message.R;

final class CompressingToastRunnable implements Runnable {
  final Context context;

  CompressingToastRunnable(Context context) {
    this.context = context;
  }

  @Override
  public void run() {
    Toast.makeText(this.context, R.string.compressing, 0).show();
  }
}
