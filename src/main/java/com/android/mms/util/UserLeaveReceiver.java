package com.android.mms.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;

/**
 * Registered for com.teltario.message.action.userleave, which a screen sends when the user leaves
 * the app; tells its listeners.
 */
public class UserLeaveReceiver extends BroadcastReceiver {
    private final HashSet<UserLeaveListener> listeners = new HashSet<UserLeaveListener>();

    public void addListener(UserLeaveListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(UserLeaveListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MmsLog.d("UserLeaveReceiver", "onReceive: " + intent.getAction());
        final HashSet<UserLeaveListener> set;
        synchronized (listeners) {
            set = (HashSet<UserLeaveListener>) listeners.clone();
        }
        for (UserLeaveListener listener : set) {
            listener.onUserLeave2();
        }
    }
}
