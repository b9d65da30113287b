/*
 * Runs PrivateRecipientIdCache.fill; it is the body of the thread that init starts.
 */
package com.android.mms.data;

final class RecipientCacheInitRunnable implements Runnable {
    @Override
    public void run() {
        PrivateRecipientIdCache.fill();
    }
}
