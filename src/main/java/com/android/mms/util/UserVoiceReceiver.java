/*
 * Broadcast receiver that, for any intent it receives, logs the intent, runs
 * MmsConfig.initUserVoice with the context, and only then calls n.dv with the same context.
 */
package com.android.mms.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.mms.MmsConfig;
import com.uservoice.uservoicesdk.n;

public class UserVoiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MmsLog.d("UserVoiceReceiver", "onReceive intent = " + intent);
        MmsConfig.initUserVoice(context);
        n.dv(context);
    }

}
