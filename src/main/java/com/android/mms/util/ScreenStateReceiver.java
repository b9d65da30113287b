package com.android.mms.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;

/**
 * Registered for ACTION_SCREEN_ON and ACTION_SCREEN_OFF; passes the new state to its listeners.
 */
public class ScreenStateReceiver extends BroadcastReceiver {
    private final HashSet<ScreenStateListener> listeners = new HashSet<ScreenStateListener>();

    public void addListener(ScreenStateListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(ScreenStateListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean screenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
        MmsLog.d("ScreenStateReceiver", "onReceive: screenOn=" + screenOn);
        final HashSet<ScreenStateListener> set;
        synchronized (listeners) {
            set = (HashSet<ScreenStateListener>) listeners.clone();
        }
        for (ScreenStateListener listener : set) {
            listener.onScreenStatusChange(screenOn);
        }
    }
}
