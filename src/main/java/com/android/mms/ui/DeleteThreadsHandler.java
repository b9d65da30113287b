/*
 * Runs the delete progress dialog and list refresh through message codes. 101 requeries the list,
 * and 102 builds a dialog and schedules 103 to show it after a delay. 104 starts
 * DeleteThreadsRunnable on a new thread, and 105 dismisses the dialog. Because the delay is
 * deferred, a quick delete can finish with no dialog: the code in this document that sends 105
 * first removes any pending 103.
 */
package com.android.mms.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.teltario.message.R;

class DeleteThreadsHandler extends Handler {
    /**
     * The single dialog this handler manages. It is built on 102, shown on 103 and cleared on 105.
     */
    private ProgressDialog mProgressDialog;
    final ConversationList conversationList;

    DeleteThreadsHandler(final ConversationList conversationList) {
        this.conversationList = conversationList;
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
        case 101:
            conversationList
                    .setEmptyViewText(R.string.loading_conversations);
            conversationList.startAsyncQuery();
            break;

        case 102: {
            // A dialog already on screen is kept, and no second show is scheduled.
            if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
                break;
            }

            // Set up the ProgressDialog
            mProgressDialog = new ProgressDialog(
                    conversationList.getActivity());
            final String progressMessage = conversationList
                    .getString(R.string.deleting_threads);
            mProgressDialog.setMessage(progressMessage);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);

            final Bundle extras = msg.peekData();
            long delayedShowingMilis = 0L;
            if (extras != null) {
                delayedShowingMilis = extras
                        .getLong(
                                "BUNDLE_KEY_LONG_DELAYED_SHOWING_MILLISECONDS",
                                0L);
            }
            // Any earlier pending 103 is replaced, so only one show request waits. For example,
            // with a delay of 500 the dialog appears 500 ms later unless a 103 removal comes
            // first.
            removeMessages(103);
            sendEmptyMessageDelayed(
                    103,
                    delayedShowingMilis);

            break;
        }

        case 103:
            if ((mProgressDialog != null) && !mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
            break;

        case 104: {
            final Bundle extras = msg.peekData();
            if (extras != null) {
                new Thread(new DeleteThreadsRunnable(this, extras)).start();
            }
            break;
        }

        case 105:
            if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
                // Dismiss is skipped once the activity is destroyed, but the reference is still
                // dropped.
                if (!conversationList.isDestroyed()) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = null;
            }
        // Case 105 has no break. After dismissing, it also runs the 106 check and then the default
        // branch.
        case 106:
            if ((conversationList.mFab != null)
                    && conversationList.mFab.isShown()
                    && conversationList.mPrivateModeActive) {
                conversationList.mFab.show();
            }
        default:
            super.handleMessage(msg);
            break;
        }
    }
}
