/*
 * Reacts to SIM state broadcasts by reloading the group MMS phone number once the SIM reports
 * LOADED. Two action strings are accepted. On multi-SIM setups the broadcast is only logged.
 */
package com.android.mms.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.mms.MmsConfig;
import com.android.mms.util.MmsLog;

public class GroupMmsSimStatusReceiver extends BroadcastReceiver {
    private final String SUBSCRIPTION_KEY;

    public GroupMmsSimStatusReceiver() {
        SUBSCRIPTION_KEY = "subscription";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MmsLog.verbose("GroupMmsSimStatusReceiver", "onReceive: receiving SIM status change!");
        // Either SIM state action is handled; any other action goes to the warning branch.
        if (intent.getAction().equals("android.intent.action.SIM_STATE_CHANGED") || intent.getAction().equals("com.pekall.intent.SIM_STATE_CHANGED2")) {
            // With multiple SIMs enabled, the receiver returns after logging, so the number is
            // never reloaded on this path.
            if(MessageUtils.isMultiSimEnabled()) {
                MmsLog.debug("GroupMmsSimStatusReceiver", "Received extras " + intent.getExtras().getString("ss"));
                return;
            }
            MmsLog.debug("GroupMmsSimStatusReceiver", "Received extras " + intent.getExtras().getString("ss"));
            String value = intent.getExtras().getString("ss");
            // Only the LOADED state triggers the reload; a missing or different ss extra ends
            // here.
            if (value == null || !value.equals("LOADED")) {
                return;
            }
            MmsLog.warn("GroupMmsSimStatusReceiver", "IccCard was loaded! Check group Message status");
            MmsConfig.initGroupMmsPhoneNumber(context);
        } else {
            MmsLog.warn("GroupMmsSimStatusReceiver", "Wrong intent. Ignore");
        }
    }
}
