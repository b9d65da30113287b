/*
 * Recomputes both cached auto-download flags of MmsDownloadManager whenever the telephony service
 * state changes. It uses the roaming value carried in the broadcast rather than the system
 * property, and it takes the same singleton lock as DownloadPrefsListener.
 */
package com.android.mms.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.ServiceState;

class ServiceStateReceiver extends BroadcastReceiver {
    final MmsDownloadManager downloadManager;

    ServiceStateReceiver(MmsDownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.intent.action.SERVICE_STATE".equals(intent
                .getAction())) {
            MmsLog.verbose("DownloadManager",
                    "Service state changed: "
                            + intent.getExtras());
            ServiceState serviceState = ServiceState.newFromBundle(intent
                    .getExtras());
            // The single roaming value from this broadcast is applied to both slots.
            boolean roaming = serviceState.getRoaming();
            MmsLog.verbose("DownloadManager", "roaming ------> "
                    + roaming);
            synchronized (MmsDownloadManager.instance) {
                downloadManager.autoDownload = MmsDownloadManager.shouldAutoRetrieveDefault(
                        downloadManager.preferences, roaming, downloadManager.mContext);
                MmsLog.verbose("DownloadManager", "mAutoDownload ------> "
                        + downloadManager.autoDownload);
                // Slot 1 uses the suffixed keys through shouldAutoRetrieve, while slot 0 uses
                // shouldAutoRetrieveDefault.
                downloadManager.autoDownload2 = MmsDownloadManager.shouldAutoRetrieve(
                        downloadManager.preferences, roaming, 1, downloadManager.mContext);
                MmsLog.verbose("DownloadManager", "mAutoDownload_2 ------> "
                        + downloadManager.autoDownload2);
            }
        }
    }
}
