/*
 * Hides the progress bar of the activity held by the given holder each time it runs.
 */
package com.android.mms.ui;

class ActivityDelayedRunnable implements Runnable {
    final ComposeMessageHolder holder;

    ActivityDelayedRunnable(ComposeMessageHolder owner) {
        holder = owner;
    }

    public void run(){
        holder.activity.setProgressBarVisibility(false);
    }
}
