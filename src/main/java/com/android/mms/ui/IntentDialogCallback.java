/*
 * Continues after a dialog result by showing a thread: if the stored Intent carries an action, the
 * existing compose fragment switches to the thread, otherwise a new compose fragment is created
 * for it.
 */
package com.android.mms.ui;

import android.content.Intent;

import com.android.mms.util.MmsLog;
import com.teltario.message.R;

class IntentDialogCallback implements ResultCallback {
    private Intent mIntent;
    private long threadId;
    final ConversationListFragment fragment;

    public IntentDialogCallback(ConversationListFragment fragment, long threadId, Intent intent) {
        super();
        this.fragment = fragment;
        this.mIntent = intent;
        this.threadId = threadId;
    }

    @Override
    public void onResult(boolean result) {
        MmsLog.debug("ConversationListFragment", "onDialogResult mIntent: " + this.mIntent);
        // The result flag is not consulted; only the Intent decides the branch. With an action but
        // no compose fragment attached, nothing is shown.
        if((this.mIntent != null) && (this.mIntent.getAction() != null)) {
            MmsLog.debug("ConversationListFragment", "onDialogResult action: " + this.mIntent.getAction());
            ComposeMessageFragment composeFragment = (ComposeMessageFragment)this.fragment.getFragmentManager().findFragmentById(R.id.compose_message_fragment);
            if(composeFragment != null) {
                MmsLog.debug("ConversationListFragment", "changeFragmentContent mthreadId=" + this.threadId);
                composeFragment.switchToThread(this.threadId);
            }
        }
        else {
            // A fresh empty Intent is passed, not the stored one.
            this.fragment.createComposeFragment(this.threadId, new Intent());
        }
    }
}
