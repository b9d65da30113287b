/*
 * Runnable that captures a PDU part, a forceLoad flag and an index, then passes them unchanged to
 * PartActionListener.onPartAction when run. This lets the call happen later, for example after
 * being posted to a Handler.
 */
package com.android.mms.ui;

import com.google.android.mms.pdu.PduPart;

final class PartRunnable implements Runnable {
  final PartActionListener listener;
  final PduPart part;
  final boolean forceLoad;
  final int index;

  PartRunnable(PartActionListener listener, PduPart part, boolean forceLoad,
          int index) {
    this.listener = listener;
    this.part = part;
    this.forceLoad = forceLoad;
    this.index = index;
  }

  @Override
  public void run() {
    this.listener.onPartAction(this.part, this.forceLoad, this.index);
  }
}
