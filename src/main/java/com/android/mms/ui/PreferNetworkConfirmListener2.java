/*
 * Yes-button handler for the no-data-connection dialog shown by DownloadClickListener. Confirming
 * logs the choice and starts the download through that listener's list item, whatever button index
 * arrives.
 */
package com.android.mms.ui;

import android.content.DialogInterface;
import com.android.mms.util.MmsLog;

class PreferNetworkConfirmListener2 implements DialogInterface.OnClickListener {
    final DownloadClickListener downloadClickListener;

    PreferNetworkConfirmListener2(DownloadClickListener listener) {
        downloadClickListener=listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        MmsLog.debug("MessageListItem", "User agree to switch prefer network");
        downloadClickListener.listItem.onDownloadClick();
    }
}
