/*
 * Handles block-list change broadcasts. It reads the "number" extra and splits it on semicolons.
 * For each entry, it logs a warning if the action is neither the add nor the remove block-list
 * action.
 */
package com.android.mms.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class BlockListChangedReceiver extends BroadcastReceiver {
    private static final String TAG = "BlockListChangedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        MmsLog.d(TAG, "onReceive: action=" + action);
        String numbers = intent.getStringExtra("number");
        // If the extra is missing or empty, the method returns before any split or logging.
        if (TextUtils.isEmpty(numbers)) {
            return;
        }
        String array[] = numbers.split(";");
        for (String number : array) {
            if (!action.equals("com.teltario.add_blocklist") && !action.equals("com.teltario.remove_blocklist")) {
                MmsLog.w(TAG, "Unsupported action: " + action);
            }
        }
    }

}
