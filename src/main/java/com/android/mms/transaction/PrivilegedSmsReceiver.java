package com.android.mms.transaction;

/**
 * SmsReceiver for SMS_DELIVER, declared apart because only the system (BROADCAST_SMS) may send
 * to it, while the app's own broadcasts go to SmsReceiver.
 */
public class PrivilegedSmsReceiver extends SmsReceiver {
}
