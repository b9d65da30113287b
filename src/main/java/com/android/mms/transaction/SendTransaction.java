package com.android.mms.transaction;

import com.google.android.mms.MmsException;

/**
 * One outgoing message (SMS or MMS) that is handed to the platform for sending.
 */
public interface SendTransaction {
    /**
     * Returns false when the message failed the checks before sending.
     */
    boolean send(long token) throws MmsException;
}
