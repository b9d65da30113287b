/*
 * Forwards a private-contacts broadcast to PrivateContactsService by retargeting the same intent,
 * which keeps its action and extras.
 */
package com.android.mms.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PrivateContactsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MmsLog.error("PrivateContactsReceiver", "onReceive intent = " + intent);

        // Only intents with this exact action are forwarded; all others are just logged.
        if (intent != null && intent.getAction().equals("asus_private_contacts")) {
            intent.setClass(context, PrivateContactsService.class);
            context.startService(intent);
        }
    }
}
