/*
 * Repairs the unread state of SMS and then MMS conversations using the application context. Any
 * exception is caught and printed, so if the SMS step throws, the MMS step is skipped.
 */
package com.android.mms.data;

import com.android.mms.MmsApp;

final class CacheRefreshRunnable implements Runnable {
    @Override
    public void run() {
        try {
            Conversation.fixUnreadSms(
                    MmsApp.getInstance().getApplicationContext());
            Conversation.fixUnreadMms(
                    MmsApp.getInstance().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
