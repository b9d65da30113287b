/*
 * Dismisses a ListPopupWindow on request. The sender sets what to
 * RecipientEditText.MSG_DISMISS_POPUP and puts the popup in msg.obj. Any other message falls
 * through to the default Handler handling.
 */
package com.android.mms.chips;

import android.os.Handler;
import android.os.Message;
import android.widget.ListPopupWindow;

class DismissPopupHandler extends Handler {
    final RecipientEditText view;

    DismissPopupHandler(RecipientEditText _view) {
        view = _view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == RecipientEditText.MSG_DISMISS_POPUP) {
            ListPopupWindow popup = (ListPopupWindow) msg.obj;
            popup.dismiss();
        } else {
            super.handleMessage(msg);
        }
    }
}
