package com.android.mms.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltario.message.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The notification group of the thread list: threads moved into it are listed only in
 * notification mode, the others only outside it. The group is kept as thread ids in the
 * preferences.
 */
public class NotificationMsgUtils {
    private static final String PREFS = "notification_threads";
    private static final String KEY_THREAD_IDS = "thread_ids";

    private static Set<String> threadIds(Context context) {
        return new HashSet<String>(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getStringSet(KEY_THREAD_IDS, Collections.<String>emptySet()));
    }

    /**
     * The thread selection for notification mode (archived) or outside it; "" selects every
     * thread.
     */
    public static String buildThreadSelection(Context context, boolean archived) {
        Set<String> ids = threadIds(context);
        if (ids.isEmpty()) {
            return archived ? "0" : "";
        }
        return "_id " + (archived ? "IN (" : "NOT IN (") + TextUtils.join(",", ids) + ")";
    }

    /**
     * mode 3 moves the threads into the notification group, mode 4 out of it. Returns how many
     * threads moved.
     */
    public static int moveMessagesByThreads(Context context, int mode, ArrayList<Long> threadIds) {
        Set<String> ids = threadIds(context);
        int moved = 0;
        for (Long threadId : threadIds) {
            String id = String.valueOf(threadId);
            if (mode == 3 ? ids.add(id) : ids.remove(id)) {
                moved++;
            }
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putStringSet(KEY_THREAD_IDS, ids).apply();
        return moved;
    }

    public static void postMoveResult(Context context, int moved, boolean toNotification) {
        Toast.makeText(context, context.getString(toNotification
                ? R.string.menu_move_msgs_to_notification : R.string.menu_move_msgs_out_notification)
                + ": " + moved, Toast.LENGTH_SHORT).show();
    }
}
