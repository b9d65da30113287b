package com.android.mms.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the "switching data" dialog once the default data subscription has changed.
 */
class DataSubscriptionReceiver extends BroadcastReceiver {
    private final SwitchDataAsyncDialogActivity activity;

    DataSubscriptionReceiver(SwitchDataAsyncDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.dismissProgressAndFinish();
    }
}
