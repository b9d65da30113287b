/*
 * On confirm, the delete goes through ComposeUtils.handleReadReport with a ThreadActionRunnable.
 * On confirm or cancel, a swipe in progress is ended: long clicks are re-enabled, the swipe flags
 * are cleared, and the swiped row slides back to zero offset. The row is restored when that
 * animation ends.
 */
package com.android.mms.ui;

import android.content.Context;
import android.content.res.Resources;

import java.util.Collection;

import com.android.mms.util.DeleteConfirmCallback;

/**
 * Handles the delete confirmation for the chosen threads.
 */
class ThreadSelectionCallback implements DeleteConfirmCallback {
    final ConversationList conversationList;

    ThreadSelectionCallback(final ConversationList conversationList) {
        this.conversationList = conversationList;
    }

    @Override
    public void onDelete(final Collection<Long> threadIds,
            final boolean markRead) {
        // ThreadActionRunnable carries the ids and the markRead flag into the delete step.
        ComposeUtils.handleReadReport(conversationList.getActivity(),
                threadIds, 129,
                new ThreadActionRunnable(this, threadIds, markRead));
        // finish swipe action
        if (conversationList.mSwiping) {
            conversationList.getListView().setLongClickable(true);
            conversationList.mSwiping = false;
            conversationList.mListTouchListener.mIsSwipeStarted = false;
            conversationList.getListView();
            final Context context = conversationList.getApplicationContext();
            final Resources resources = context.getResources();
            new ConversationListItem(context);
            // The row slides back over config_shortAnimTime, and SlideInRestoreListener restores
            // the item when the slide ends.
            conversationList.mCurrentItem.contentLayer
                    .animate()
                    .translationX(0)
                    .setDuration(
                            resources
                                    .getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(new SlideInRestoreListener(this));
        }

        // finish action mode
        if (conversationList.mActionMode != null) {
            // Action mode is finished on confirm whether or not a swipe was active.
            conversationList.mActionMode.finish();
        }
    }

    @Override
    public void onCancel() {
        // Cancel undoes the swipe in the same way, but deletes nothing and leaves action mode
        // open.
        if (conversationList.mSwiping) {
            conversationList.getListView().setLongClickable(true);
            conversationList.mSwiping = false;
            conversationList.mListTouchListener.mIsSwipeStarted = false;
            conversationList.getListView();

            final Context context = conversationList.getApplicationContext();
            final Resources resources = context.getResources();
            new ConversationListItem(context);

            conversationList.mCurrentItem.contentLayer
                    .animate()
                    .translationX(0)
                    .setDuration(
                            resources
                                    .getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(new SlideOutRestoreListener(this));
        }
    }
}
