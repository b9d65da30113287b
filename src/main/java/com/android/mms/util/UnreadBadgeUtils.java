package com.android.mms.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import com.android.mms.ui.ConversationList;

/**
 * Unread messages: the per-thread query behind the lists' unread counts, and the count shown as
 * a badge on the launcher icon.
 */
public class UnreadBadgeUtils {
    private static final String TAG = "UnreadBadgeUtils";

    // One row, with its thread_id, per unread SMS or MMS.
    public static Cursor queryUnreadCursor(Context context, boolean privateMode) {
        Uri uri = Uri.parse((privateMode ? "content://private-mms-sms/"
                : Telephony.MmsSms.CONTENT_URI.toString()) + "unreadMessagesCount");
        return context.getContentResolver().query(uri, null, null, null, "date DESC");
    }

    /**
     * Sends the launcher the unread count of the general (privateMode false) or private store;
     * with show false the badge is cleared.
     */
    public static void updateBadge(Context context, boolean privateMode, boolean show) {
        int count = 0;
        if (show) {
            Cursor cursor = queryUnreadCursor(context, privateMode);
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
        }
        MmsLog.d(TAG, "updateBadge count=" + count);
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", ConversationList.class.getName());
        context.sendBroadcast(intent);
    }
}
