/*
 * Forwards a broadcast to the activity it was built with, but only while that activity is resumed.
 * The activity's concrete class picks the reaction: the compose screen and the pad conversation
 * list refresh their compose state, and the quick reply screen dismisses its dialog.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ActivityUpdateReceiver extends BroadcastReceiver {

    private Activity mActivity = null;

    public ActivityUpdateReceiver(Activity activity) {
        super();
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive while the activity is paused or stopped are dropped. An activity
        // of any other class is also ignored, so the receiver does nothing for it.
        if (mActivity != null && mActivity.isResumed()) {
            if (mActivity instanceof ComposeMessageActivity) {
                ((ComposeMessageActivity) mActivity).refreshComposeState();
            } else if (mActivity instanceof ConversationListPad2) {
                ((ConversationListPad2) mActivity).refreshComposeFragment();
            } else if (mActivity instanceof QuickReplyActivity) {
                ((QuickReplyActivity) mActivity).dismissReplyDialog();
            }
        }
    }

}
