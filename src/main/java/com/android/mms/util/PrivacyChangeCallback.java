package com.android.mms.util;

/**
 * Reports that a thread of the general or private store got or lost its draft.
 */
public interface PrivacyChangeCallback {
    void onDraftChanged(boolean isPrivate, long threadId, boolean hasDraft);
}
