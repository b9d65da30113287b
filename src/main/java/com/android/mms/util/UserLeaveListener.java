package com.android.mms.util;

/**
 * Told when the user leaves the app (the broadcast com.teltario.message.action.userleave).
 */
public interface UserLeaveListener {
    void onUserLeave2();
}
