package com.android.mms.util;

import android.net.Uri;

import java.util.HashMap;

/**
 * On multi-SIM phones a manual MMS download may run on a SIM that is not the default one. The
 * default SIM at the time of the request is recorded per message, so that it can be restored when
 * the download of that message ends.
 */
public class DownloadSlotManager {
    private static final DownloadSlotManager sInstance = new DownloadSlotManager();

    private final HashMap<Uri, Integer> mDefaultSlots = new HashMap<Uri, Integer>();

    public static DownloadSlotManager getInstance() {
        return sInstance;
    }

    public synchronized void recordSlot(int defaultPhoneId, int phoneId, Uri messageUri) {
        MmsLog.d("DownloadSlotManager", "recordSlot default=" + defaultPhoneId + " download="
                + phoneId + " uri=" + messageUri);
        mDefaultSlots.put(messageUri, defaultPhoneId);
    }

    /**
     * The default SIM recorded for the message, or -1; the record is removed.
     */
    public synchronized int takeDefaultSlot(Uri messageUri) {
        Integer slot = mDefaultSlots.remove(messageUri);
        return slot == null ? -1 : slot;
    }
}
