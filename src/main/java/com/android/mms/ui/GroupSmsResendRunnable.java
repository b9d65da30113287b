/*
 * Moves each message in the listener's uris list to folder 6 with
 * Telephony.Sms.moveMessageToFolder, broadcasts the send action to SmsReceiver to start the
 * transaction, and finally empties the list. It runs on its own thread, started by
 * GroupSmsResendClickListener.
 */
package com.android.mms.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Telephony;

import com.android.mms.MmsApp;
import com.android.mms.transaction.SmsReceiver;
import com.android.mms.util.MmsLog;

import java.util.Iterator;

class GroupSmsResendRunnable
  implements Runnable
{
  final GroupSmsResendClickListener listener;

  GroupSmsResendRunnable(GroupSmsResendClickListener listener)
  {
    this.listener = listener;
  }

  @Override
  public void run()
  {
    MmsLog.debug("ComposeMessageFragment", "Start resending processing!");
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MmsApp.getInstance());
    // The delivery-report preference, false by default, picks 32 or 0 as the last argument for
    // every moved message.
    boolean requestDeliveryReport = sharedPreferences.getBoolean("pref_key_sms_delivery_reports", false);

    Iterator iterator = listener.uris.iterator();
    while (iterator.hasNext())
    {
      Uri uri = (Uri)iterator.next();
      // Null entries are skipped; the broadcast still goes out when the list is empty or holds
      // only nulls.
      if (uri != null)
      {
        MmsLog.debug("ComposeMessageFragment", "moving resending message to qeue, uri=" + uri);
        Telephony.Sms.moveMessageToFolder(MmsApp.getInstance(), uri, 6, requestDeliveryReport ? 32 : 0);
      }
    }

    MmsLog.debug("ComposeMessageFragment", "start transaction!");
    MmsApp.getInstance().sendBroadcast(new Intent("com.android.mms.transaction.SEND_MESSAGE", null, MmsApp.getInstance(), SmsReceiver.class));

    // Clearing the shared list after the broadcast means any later run over the same list moves
    // nothing.
    listener.uris.clear();
  }
}
