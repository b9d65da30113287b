/*
 * Moves each stored SMS URI into folder 6 through the Telephony provider, then broadcasts
 * SEND_MESSAGE to SmsReceiver and clears the list. The delivery-report preference sets flag 32 or
 * 0 on each move.
 */
package com.android.mms.ui;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Telephony;

import com.android.mms.transaction.SmsReceiver;
import com.android.mms.util.MmsLog;

import java.util.ArrayList;

class ResendMessagesRunnable implements Runnable {
    final ResendConfirmClickListener listener;

    ResendMessagesRunnable(ResendConfirmClickListener valView) {
        listener = valView;
    }

    public void run() {
        MmsLog.debug("ComposeMessageActivity", "Start resending processing!");
        // Read once per run, so every message in this batch uses the same delivery-report setting.
        boolean requireDeliveryReport = PreferenceManager.getDefaultSharedPreferences(listener.resendTask.activity.getApplicationContext()).getBoolean("pref_key_sms_delivery_reports", false);
        try {
            // Null entries are skipped.
            for (Uri uri : (ArrayList<Uri>) listener.uris) {
                if (uri != null) {
                    MmsLog.debug("ComposeMessageActivity", "moving resending message to qeue, uri=" + uri);
                    Telephony.Sms.moveMessageToFolder(listener.resendTask.activity.getApplicationContext(), uri, 6, requireDeliveryReport ? 32 : 0);
                }
            }
        } catch (Exception e) {
            // If the first loop throws, the catch retries every URI with an index loop, so
            // messages moved before the failure are moved again.
            e.printStackTrace();
            MmsLog.debug("ComposeMessageActivity", "use for loop instead of for-each loop");
            MmsLog.debug("ComposeMessageActivity", "Sms.moveMessageToFolder(), update again");
            // A failure in the retry is only printed; the broadcast and the clear still follow.
            try {
                for (int i = 0; i < listener.uris.size(); i++) {
                    Uri uri = (Uri) listener.uris.get(i);
                    if (uri != null) {
                        MmsLog.debug("ComposeMessageActivity", "moving resending message to qeue, uri=" + uri);
                        Telephony.Sms.moveMessageToFolder(listener.resendTask.activity.getApplicationContext(), uri, 6, requireDeliveryReport ? 32 : 0);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        MmsLog.debug("ComposeMessageActivity", "start transaction!");
        // The explicit broadcast goes to SmsReceiver in this app even when both passes failed.
        listener.resendTask.activity.getApplicationContext().sendBroadcast(new Intent("com.android.mms.transaction.SEND_MESSAGE", null, listener.resendTask.activity.getApplicationContext(), SmsReceiver.class));
        // Clearing empties the list held by the listener, so a later run on the same listener
        // finds no URIs.
        listener.uris.clear();
    }
}
