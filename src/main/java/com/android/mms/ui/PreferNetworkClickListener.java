/*
 * Dialog handler that accepts switching to another network, records that choice and then sends the
 * message.
 */
package com.android.mms.ui;

import android.content.DialogInterface;

import com.android.mms.data.WorkingMessage;
import com.android.mms.util.MmsLog;

class PreferNetworkClickListener implements DialogInterface.OnClickListener {
    final ComposeMessageFragment fragment;
    final int networkType;

    PreferNetworkClickListener(ComposeMessageFragment composeMessageFragment, int i) {
        this.fragment = composeMessageFragment;
        this.networkType = i;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MmsLog.debug("ComposeMessageFragment", "User agree to switch prefer network");
        // mSubId is a static field of WorkingMessage, so the value is shared by all working
        // messages. It is set before sendMessage is called.
        WorkingMessage.mSubId = this.networkType;
        this.fragment.sendMessage();
    }
}
