/*
 * Replaces the extras of the activity's current intent with an empty bundle, then opens thread
 * MmsApp.draftThreadId with that intent through the fragment.
 */
package com.android.mms.ui;

import android.content.Intent;
import android.os.Bundle;

import com.android.mms.MmsApp;

class IntentRefreshRunnable implements Runnable {
    final ConversationListFragment fragment;

    IntentRefreshRunnable(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Intent cur = fragment.getActivity().getIntent();
        cur.replaceExtras(new Bundle());
        fragment.openThread(MmsApp.draftThreadId, cur);
    }
}
