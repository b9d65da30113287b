/*
 * Handles the OK button of the warning dialog built by ShowMessageDialogTask by forwarding that
 * task's message item, through the compose fragment on large screens and through
 * ComposeMessageActivity otherwise.
 */
package com.android.mms.model;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;

import com.android.mms.MmsApp;
import com.android.mms.ui.ComposeMessageActivity;
import com.android.mms.ui.ComposeMessageFragment;
import com.teltario.message.R;

class ComposeMessageClickListener implements DialogInterface.OnClickListener {
    final ShowMessageDialogTask task;

    ComposeMessageClickListener(ShowMessageDialogTask show) {
        task = show;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both branches cast the task's context to an Activity. On large screens nothing is
        // forwarded if the compose fragment is missing or not attached.
        if (MmsApp.isLargeScreen((Context) task.context)) {
            ComposeMessageFragment composeFragment = null;
            Fragment fragment =
                    ((Activity) task.context).getFragmentManager().findFragmentById(
                            R.id.compose_message_fragment);
            if (fragment != null && fragment.isAdded()) {
                composeFragment = (ComposeMessageFragment) fragment;
                composeFragment.forwardMessage(task.messageItem, true);
            }
        } else {
            ((ComposeMessageActivity) task.context).forwardMessage(task.messageItem,
                    true);
        }
    }
}
