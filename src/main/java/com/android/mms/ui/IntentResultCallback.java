/*
 * ResultCallback that ignores the boolean result and replaces the compose fragment with one for
 * the stored thread id. It passes on the stored intent, or a new empty Intent when none was given,
 * so replaceFragment never receives null from here.
 */
package com.android.mms.ui;

import android.content.Intent;

class IntentResultCallback implements ResultCallback {
    final ComposeMessageFragment composeFragment;
    private Intent mIntent;
    private long threadId;

    public IntentResultCallback(ComposeMessageFragment composeMessageFragment, long threadId, Intent intent) {
        this.composeFragment = composeMessageFragment;
        this.mIntent = intent;
        this.threadId = threadId;
    }

    @Override
    public void onResult(boolean result) {
        if (this.mIntent != null) {
            this.composeFragment.replaceFragment(this.threadId, this.mIntent);
        } else {
            this.composeFragment.replaceFragment(this.threadId, new Intent());
        }
    }
}
