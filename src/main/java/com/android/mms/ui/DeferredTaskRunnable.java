/*
 * Runnable whose run only delegates to ComposeUtils.runDeferredTask.
 */
package com.android.mms.ui;

final class DeferredTaskRunnable implements Runnable {
  @Override
  public void run() {
    ComposeUtils.runDeferredTask();
  }
}
