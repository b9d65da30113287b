/*
 * Dialog click listener that stores the chosen network type in the static WorkingMessage.mSubId
 * and then sends the message. The pressed button is not checked, and because the field is static
 * the value outlasts this dialog.
 */
package com.android.mms.ui;

import android.content.DialogInterface;

import com.android.mms.data.WorkingMessage;
import com.android.mms.util.MmsLog;

class PreferNetworkConfirmListener implements DialogInterface.OnClickListener {
    final int networkType;
    final ComposeMessageActivity activity;

    PreferNetworkConfirmListener(ComposeMessageActivity activity, int networkType) {
        this.activity = activity;
        this.networkType = networkType;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MmsLog.debug("ComposeMessageActivity", "User agree to switch prefer network");
        WorkingMessage.mSubId = networkType;
        activity.sendMessage();
    }
}
