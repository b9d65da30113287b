package com.android.mms.util;

import android.content.Context;

import java.io.File;

/**
 * Makes the disk caches that live under the app's cache directory, one folder each.
 */
public class CacheStore {
    private static final String TAG = "CacheStore";

    public static DiskCache create(Context context, String name, int maxEntries, int maxBytes,
            int version) {
        return new DiskCache(new File(context.getCacheDir(), name), maxEntries, maxBytes, version);
    }

    public static void clearAll(Context context) {
        File[] dirs = context.getCacheDir().listFiles();
        if (dirs == null) {
            return;
        }
        for (File dir : dirs) {
            if (new File(dir, DiskCache.VERSION_FILE).exists()) {
                DiskCache.deleteEntries(dir);
            }
        }
        MmsLog.d(TAG, "clearAll");
    }
}
