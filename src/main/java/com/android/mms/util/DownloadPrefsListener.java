/*
 * Keeps the cached auto-download flags and the configured maximum MMS size of MmsDownloadManager
 * in step with preference changes. Each group of keys recomputes one value while holding the lock
 * of the shared singleton instance, the same lock ServiceStateReceiver takes, so the two never
 * write the flags at the same time. Other keys are ignored.
 */
package com.android.mms.util;

import android.content.SharedPreferences;

import com.android.mms.MmsConfig;

class DownloadPrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final MmsDownloadManager downloadManager;

    DownloadPrefsListener(MmsDownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences,
            String key) {
        if ("pref_key_mms_auto_retrieval".equals(key)
                || "pref_key_mms_retrieval_during_roaming".equals(key)) {
            MmsLog.verbose("DownloadManager", "Preferences updated.");
            // Recomputed for slot 0 from the current roaming property and the unsuffixed
            // preference keys.
            synchronized (MmsDownloadManager.instance) {
                downloadManager.autoDownload = MmsDownloadManager.isAutoRetrieveEnabled(preferences,
                        downloadManager.mContext);
                MmsLog.verbose("DownloadManager", "mAutoDownload ------> "+ downloadManager.autoDownload);
            }
        } else if ("pref_key_mms_auto_retrieval_2".equals(key)
                || "pref_key_mms_retrieval_during_roaming_2".equals(key)) {
            MmsLog.verbose("DownloadManager", "Preferences AUTO_RETRIEVAL_2 updated.");
            synchronized (MmsDownloadManager.instance) {
                // The slot 1 keys update only the second flag.
                downloadManager.autoDownload2 = MmsDownloadManager.isAutoRetrieveForSim(preferences, 1,
                        downloadManager.mContext);
                MmsLog.verbose("DownloadManager",
                        "mAutoDownload_2 ------> " + downloadManager.autoDownload2);
            }
        } else if ("pref_key_mms_max_size".equals(key)) {
            synchronized (MmsDownloadManager.instance) {
                // Non-integer size text is handled inside readMaxMessageSize with a fallback, so
                // this branch does not throw on bad input.
                int maxMessageSize = MmsDownloadManager.readMaxMessageSize(preferences);
                MmsConfig.setMaxMessageSize(maxMessageSize);
                MmsLog.verbose("DownloadManager",
                        "setMaxMessageSize ------> " + MmsConfig.getMaxMessageSize());
            }
        }
    }
}
