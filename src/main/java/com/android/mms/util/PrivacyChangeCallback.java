package com.android.mms.util;

/**
 * Reports a thread's privacy state and whether it actually changed.
 */
public interface PrivacyChangeCallback {
    void onPrivacyChanged(boolean isPrivate, long threadId, boolean changed);
}
