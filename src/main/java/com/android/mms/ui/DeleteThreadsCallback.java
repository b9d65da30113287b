/*
 * Reacts to the delete confirmation. onDelete queues the delayed progress dialog and hands the ids
 * to ComposeUtils.handleReadReport with a DeleteThreadsCompletion that performs the deletion. It
 * also resets a pending swipe deletion and ends action mode. onCancel slides a swiped row back
 * into place.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.ViewPropertyAnimator;
import android.widget.ListView;

import java.util.Collection;

import com.android.mms.util.DeleteConfirmCallback;

class DeleteThreadsCallback implements DeleteConfirmCallback {
    final ConversationListFragment fragment;

    DeleteThreadsCallback(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDelete(Collection<Long> threadIds, boolean markRead) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = 103;
        Bundle bundle = new Bundle();
        // With the 500 ms delay the dialog appears only if deletion has not finished by then; the
        // handler's 103 case schedules the show.
        bundle.putLong("BUNDLE_KEY_LONG_DELAYED_SHOWING_MILLISECONDS", 500L);
        msg.setData(bundle);
        fragment.mHandler.removeMessages(103);
        fragment.mHandler.sendMessage(msg);
        ComposeUtils.handleReadReport(activity, threadIds, 129, new DeleteThreadsCompletion(this, threadIds, markRead, activity));
        // After a confirmed swipe delete, pendingFlag is set and the adapter is reassigned through
        // the list's message queue.
        if (fragment.swipeDeletePending) {
            fragment.pendingFlag = true;
            fragment.swipeDeletePending = false;
            fragment.listView.post(new RestoreAdapterRunnable(this));
        }
        if (fragment.mActionMode != null) {
            fragment.mActionMode.finish();
        }

    }

    @Override
    public void onCancel() {
        // Only a swipe-started delete has a displaced row to restore; a missing activity ends the
        // method before animating.
        if (fragment.swipeDeletePending) {
            fragment.swipeDeletePending = false;
            Activity activity = fragment.getActivity();
            if (activity == null) {
                return;
            }
            ListView lv = fragment.getListView();
            Resources res = activity.getResources();
            ConversationListItem item = new ConversationListItem(activity);
            // Slide the swiped item back into place
            ViewPropertyAnimator anim = fragment.currentItem.contentLayer.animate();
            // When the slide ends, SlideAnimationEndListener restores the row.
            anim.translationX(0.0F)
                    .setDuration(res.getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(new SlideAnimationEndListener(this));
        }
    }
}
