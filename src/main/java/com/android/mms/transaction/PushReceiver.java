package com.android.mms.transaction;

/**
 * SmsReceiver for WAP_PUSH_DELIVER, declared apart because only the system
 * (BROADCAST_WAP_PUSH) may send to it.
 */
public class PushReceiver extends SmsReceiver {
}
