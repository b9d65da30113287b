/*
 * ImsiCache calls these when a thread's or message's imsi value changes, passing null for removed
 * entries.
 */
package com.android.mms.util;

public interface ImsiChangeListener {
    void onMsgImsiChanged(int type, long threadId, long msgId, boolean isPrivate, String imsi);

    void onThreadImsiChanged(boolean isPrivate, long threadId, String imsi);
}
