package com.android.mms.ui;

import android.app.IntentService;
import android.content.Intent;

import com.android.mms.transaction.TransactionService;
import com.android.mms.util.MmsLog;

/**
 * A manual MMS download on a phone with two SIMs: the download goes over the subscription of the
 * SIM that the notification came in on ("phone_id"), which need not be the default data SIM
 * ("orig_phone_id"). TransactionService downloads over the SIM it is given.
 */
public class SelectMmsSubscription extends IntentService {
    public SelectMmsSubscription() {
        super("SelectMmsSubscription");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        MmsLog.d("SelectMmsSubscription", "download " + intent.getStringExtra("uri") + " on SIM "
                + intent.getIntExtra("phone_id", 0) + ", data SIM " + intent.getIntExtra("orig_phone_id", -1));
        startService(new Intent(this, TransactionService.class).putExtras(intent));
    }
}
