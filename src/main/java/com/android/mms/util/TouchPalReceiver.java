/*
 * Resets the stored TouchPal blocked-message count to zero when the clear-blocked-notification
 * broadcast arrives; other actions are only logged.
 */
package com.android.mms.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TouchPalReceiver extends BroadcastReceiver {

    static final String TAG = "TouchPalReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        MmsLog.debug(TAG, "onReceive=" + intent);
        if ("android.intent.action.ASUS_CLEAR_BLOCKED_NOTIFY".equals(intent.getAction())) {
            BlockListUtils.setTouchPalBlockMessageNumber(context, 0);
        }
    }

}
