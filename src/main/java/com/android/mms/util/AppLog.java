package com.android.mms.util;

/**
 * MmsLog under the app's own tag, for callers that name no tag.
 */
public class AppLog {
    private static final String TAG = "Mms";

    public static void debug(String msg) {
        MmsLog.debug(TAG, msg);
    }

    public static void log(String msg) {
        MmsLog.info(TAG, msg);
    }

    public static void warn(String msg) {
        MmsLog.warn(TAG, msg);
    }

    public static void error(String msg) {
        MmsLog.error(TAG, msg);
    }

    public static void error(String msg, Throwable tr) {
        MmsLog.error(TAG, msg, tr);
    }
}
