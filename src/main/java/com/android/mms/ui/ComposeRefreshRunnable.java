/*
 * Runnable that, when run, saves the compose fragment's working message as MMS, passing false to
 * saveAsMms.
 */
package com.android.mms.ui;

class ComposeRefreshRunnable implements Runnable {
    final ComposeMessageFragment composeFragment;

    ComposeRefreshRunnable(ComposeMessageFragment composeMessageFragment) {
        this.composeFragment = composeMessageFragment;
    }

    @Override
    public void run() {
        this.composeFragment.workingMessage.saveAsMms(false);
    }
}
