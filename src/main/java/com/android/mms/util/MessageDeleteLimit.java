package com.android.mms.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Telephony.Mms;
import android.provider.Telephony.Sms;

import com.android.mms.MmsConfig;
import com.google.android.mms.util.SqliteWrapper;

import java.util.HashMap;

/**
 * The per-thread message limit (one for SMS, one for MMS): when auto delete is on, the oldest
 * unlocked messages of a thread above the limit are deleted.
 */
public class MessageDeleteLimit {
    private static final String AUTO_DELETE = "pref_key_auto_delete";
    private static final MessageDeleteLimit sSmsInstance =
            new MessageDeleteLimit(Sms.CONTENT_URI, "MaxSmsMessagesPerThread");
    private static final MessageDeleteLimit sMmsInstance =
            new MessageDeleteLimit(Mms.CONTENT_URI, "MaxMmsMessagesPerThread");

    private final Uri mUri;
    private final String mLimitKey;

    private MessageDeleteLimit(Uri uri, String limitKey) {
        mUri = uri;
        mLimitKey = limitKey;
    }

    public static MessageDeleteLimit getSmsInstance() {
        return sSmsInstance;
    }

    public static MessageDeleteLimit getMmsInstance() {
        return sMmsInstance;
    }

    public static boolean isAutoDeleteEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(AUTO_DELETE, false);
    }

    public int getLimit(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(mLimitKey,
                this == sSmsInstance ? MmsConfig.getDefaultSmsMessagesPerThread()
                        : MmsConfig.getDefaultMmsMessagesPerThread());
    }

    public void setLimit(Context context, int limit) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(mLimitKey, limit).apply();
    }

    /**
     * Deletes the oldest unlocked messages of the thread above the limit, when auto delete is on.
     */
    public void enforceLimit(Context context, long threadId) {
        if (!isAutoDeleteEnabled(context)) {
            return;
        }
        String[] args = { String.valueOf(threadId) };
        Cursor c = SqliteWrapper.query(context, context.getContentResolver(), mUri,
                new String[] { "date" }, "thread_id = ? AND locked = 0", args, "date DESC");
        if (c == null) {
            return;
        }
        try {
            if (!c.moveToPosition(getLimit(context))) {
                return;
            }
            SqliteWrapper.delete(context, context.getContentResolver(), mUri,
                    "thread_id = ? AND locked = 0 AND date <= ?",
                    new String[] { args[0], String.valueOf(c.getLong(0)) });
        } finally {
            c.close();
        }
    }

    /**
     * Whether some thread holds more unlocked SMS or MMS than its limit.
     */
    public static boolean checkForThreadsOverLimit(Context context) {
        return sSmsInstance.isOverLimit(context) || sMmsInstance.isOverLimit(context);
    }

    private boolean isOverLimit(Context context) {
        Cursor c = SqliteWrapper.query(context, context.getContentResolver(), mUri,
                new String[] { "thread_id" }, "locked = 0", null, null);
        if (c == null) {
            return false;
        }
        try {
            int limit = getLimit(context);
            HashMap<Long, Integer> counts = new HashMap<Long, Integer>();
            while (c.moveToNext()) {
                Integer count = counts.get(c.getLong(0));
                count = count == null ? 1 : count + 1;
                if (count > limit) {
                    return true;
                }
                counts.put(c.getLong(0), count);
            }
            return false;
        } finally {
            c.close();
        }
    }
}
