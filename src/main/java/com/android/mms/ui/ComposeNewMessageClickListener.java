/*
 * Opens an empty compose screen. It clears the fragment's forced private-mode exit and sets the
 * app-wide draft and selected thread ids to zero, then starts the compose activity through an
 * explicit component.
 */
package com.android.mms.ui;

import android.content.Intent;
import android.view.View;

import com.android.mms.MmsApp;

class ComposeNewMessageClickListener implements View.OnClickListener {
    final ConversationListFragment fragment;

    ComposeNewMessageClickListener(final ConversationListFragment receiveFragment) {
        this.fragment = receiveFragment;
    }

    @Override
    public void onClick(final View v) {
        fragment.forceLeavePrivMode = false;
        MmsApp.draftThreadId = 0L;
        MmsApp.selectedThreadId = 0L;
        final Intent intent = new Intent("android.intent.action.ComposeNewMessage");
        intent.setClassName("com.teltario.message",
                "com.android.mms.ui.ComposeNewMessage");
        fragment.startActivity(intent);
    }
}
