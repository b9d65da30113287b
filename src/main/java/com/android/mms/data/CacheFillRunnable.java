/*
 * Runnable that reloads the recipient cache by calling RecipientCache.fill on whichever thread
 * runs it.
 */
package com.android.mms.data;

final class CacheFillRunnable implements Runnable {
    @Override
    public void run() {
        RecipientCache.fill();
    }
}
