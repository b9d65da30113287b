/*
 * Logs each received broadcast, initializes UserVoice through MmsConfig, then opens the UserVoice
 * screens tinted with a resource color.
 */
package com.android.mms.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.mms.MmsConfig;
import com.android.mms.util.MmsLog;
import com.uservoice.uservoicesdk.UserVoice;

public class UserVoiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MmsLog.d("UserVoiceReceiver", "onReceive intent = " + intent);
        MmsConfig.initUserVoice(context);
        // Theme color handed to the UserVoice screens
        int color = context.getResources().getColor(2131624020);

        // Runs for every delivered intent; the intent only appears in the log and does not change
        // what is launched.
        UserVoice.launchUserVoice(context, color);
    }
}
