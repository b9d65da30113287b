/*
 * Forwards a received broadcast to the activity this receiver was built with, asking a
 * ComposeMessageActivity, ConversationListPad2 or QuickReplyActivity to refresh its send state;
 * other activity types, a null activity or one that is not resumed are ignored.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AirplaneModeReceiver extends BroadcastReceiver  {

    private Activity mActivity = null;

    public AirplaneModeReceiver(final Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mActivity != null && mActivity.isResumed()) {
            if (mActivity instanceof ComposeMessageActivity) {
                ((ComposeMessageActivity) mActivity).updateSendButtons();
            } else if (mActivity instanceof ConversationListPad2) {
                ((ConversationListPad2) mActivity).refreshComposeFragment();
            } else if (mActivity instanceof QuickReplyActivity) {
                ((QuickReplyActivity) mActivity).updateSendButtonState();
            }
        }
    }
}
