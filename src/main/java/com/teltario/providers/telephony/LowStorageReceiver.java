/*
 * Broadcast receiver tied to the private message database helper that logs each action it receives
 * and clears the helper's shared static lowStorage flag when storage-OK is broadcast.
 */
package com.teltario.providers.telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.mms.util.MmsLog;

class LowStorageReceiver extends BroadcastReceiver
{
  final PrivateMmsSmsDatabaseHelper helper;

  public LowStorageReceiver(PrivateMmsSmsDatabaseHelper helper)
  {
    this.helper = helper;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    MmsLog.d("PrivateMmsSmsDatabaseHelper", "[LowStorageMonitor] onReceive intent " + action);

    // All other actions are only logged.
    if (Intent.ACTION_DEVICE_STORAGE_OK.equals(action))
      PrivateMmsSmsDatabaseHelper.lowStorage = false;
  }
}
