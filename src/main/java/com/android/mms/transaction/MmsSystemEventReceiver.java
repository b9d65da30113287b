package com.android.mms.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Watches the connectivity: when a data connection is there, TransactionService downloads the
 * MMS that wait for auto-retrieve.
 */
public class MmsSystemEventReceiver extends BroadcastReceiver {
    private static MmsSystemEventReceiver sInstance;

    public static synchronized void register(Context context) {
        if (sInstance == null) {
            sInstance = new MmsSystemEventReceiver();
            context.getApplicationContext().registerReceiver(sInstance,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
            context.startService(new Intent(TransactionService.ACTION_ENABLE_AUTO_RETRIEVE, null,
                    context, TransactionService.class));
        }
    }
}
