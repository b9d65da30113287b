package com.android.mms.util;

/**
 * Told when the screen goes on (true) or off (false).
 */
public interface ScreenStateListener {
    void onScreenStatusChange(boolean screenOn);
}
