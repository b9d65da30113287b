package com.android.mms.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony.Sms;

/**
 * Hands the broadcasts of the messaging path to the service that works on them: MMS results and
 * WAP pushes to TransactionService, everything else (sending, sent and delivery results,
 * received SMS) to SmsReceiverService. The broadcast's result code goes along as "result".
 */
public class SmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean mms = TransactionService.MMS_SENT_ACTION.equals(action)
                || TransactionService.MMS_DOWNLOADED_ACTION.equals(action)
                || Sms.Intents.WAP_PUSH_DELIVER_ACTION.equals(action);
        Intent service = new Intent(intent)
                .setClass(context, mms ? TransactionService.class : SmsReceiverService.class)
                .putExtra("result", getResultCode());
        context.startService(service);
    }
}
