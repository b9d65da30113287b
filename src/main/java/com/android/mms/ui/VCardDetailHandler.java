/*
 * Handler for the vCard detail screen: message 0 finishes the activity, and any other code is
 * ignored.
 */
package com.android.mms.ui;

import android.os.Handler;
import android.os.Message;

class VCardDetailHandler extends Handler {
    final VCardDetailActivity activity;
    VCardDetailHandler(VCardDetailActivity inActivity) {
        activity = inActivity;
    }
    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
          case 0:
              activity.finish();
              break;
          default:
        }
    }
}
