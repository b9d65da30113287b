/*
 * Main-thread handler for the conversation list, switching on message codes. Codes 101 and 102
 * show the loading text, and 102 also starts the async query. Codes 103 to 106 drive the deletion
 * progress dialog and the cleanup after threads are deleted. The dialog lives in mProgressDialog:
 * 103 builds it, 104 shows it, and 106 dismisses and clears it, so a deletion runs 103, then 105
 * or a failure, then 106. Every message is dropped while the fragment has no activity.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.mms.MmsApp;
import com.android.mms.data.Contact;
import com.android.mms.data.ContactList;
import com.android.mms.data.Conversation;
import com.android.mms.util.UnreadBadgeUtils;
import com.android.mms.transaction.TransactionHelper;
import com.android.mms.widget.WidgetUpdater;
import com.teltario.message.R;

class ConversationListHandler2 extends Handler {
    private ProgressDialog mProgressDialog;
    final ConversationListFragment fragment;

    ConversationListHandler2(ConversationListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            switch (msg.what) {
                case 101:
                    fragment.setEmptyText(R.string.loading_conversations);
                    break;
                case 102:
                    fragment.setEmptyText(R.string.loading_conversations);
                    fragment.startAsyncQuery();
                    break;
                case 103:
                    // A dialog already on screen is kept, so repeated 103 messages do not stack
                    // dialogs.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        break;
                    }
                    mProgressDialog = new ProgressDialog(activity);
                    String progressDialogContent = activity.getString(R.string.deleting_threads);
                    mProgressDialog.setMessage(progressDialogContent);
                    mProgressDialog.setProgressStyle(0);
                    mProgressDialog.setIndeterminate(true);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    long milliseconds = 0L;
                    // The show is deferred by the bundle's delay, 0 when the delay is absent.
                    // Pending 104s are removed first so only one show stays scheduled. With a 500
                    // ms delay, a deletion that finishes sooner removes the 104, and the dialog
                    // never appears.
                    Bundle progressDialogLongDelayedShowingBundle = msg.peekData();
                    if (progressDialogLongDelayedShowingBundle != null) {
                        milliseconds = progressDialogLongDelayedShowingBundle.getLong("BUNDLE_KEY_LONG_DELAYED_SHOWING_MILLISECONDS", 0L);
                    }
                    removeMessages(104);
                    sendEmptyMessageDelayed(104, milliseconds);
                    break;
                case 104:
                    // Skipped once 106 has cleared the dialog.
                    if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }
                    break;
                case 105:
                    Bundle handleThreadsDeletedBundle = msg.peekData();
                    // Without data nothing is refreshed, and the dialog stays until a 106 arrives.
                    if (handleThreadsDeletedBundle == null) {
                        break;
                    }
                    MmsApp mmsApp = MmsApp.getInstance();
                    boolean allThreadsDeleted = handleThreadsDeletedBundle.getBoolean("BUNDLE_KEY_BOOLEAN_ALL_THREADS_DELETED", false);
                    // Deleting everything re-initialises contact state; otherwise only the
                    // recipients of the listed threads are dropped from the contact cache.
                    if (allThreadsDeleted) {
                        Contact.init(mmsApp);
                    } else {
                        long[] longArray = handleThreadsDeletedBundle.getLongArray("BUNDLE_KEY_LONG_ARRAY_DELETED_THREADS");
                        if (longArray == null) {
                            break;
                        }
                        for (long threadId : longArray) {
                            Conversation conv = Conversation.getByThreadId(mmsApp, threadId, false, fragment.isPrivateMode());
                            if (conv != null) {
                                ContactList contacts = conv.getRecipients();
                                for (Contact contact : contacts) {
                                    contact.removeFromCache();
                                }
                            }
                        }
                    }
                    // Once the caches are updated, conversation state is re-initialised and the
                    // list refresh is posted. Notifications, badge and widgets are then updated,
                    // and a single 102 query is queued.
                    Conversation.init(mmsApp);
                    post(fragment.refreshRunnable);
                    TransactionHelper.nonBlockingUpdateNewMessageIndicator(activity, -2L, false, false);
                    TransactionHelper.nonBlockingUpdateSendFailedNotification(activity);
                    UnreadBadgeUtils.updateBadge(MmsApp.getInstance().getBaseContext(), false, true);
                    removeMessages(102);
                    sendEmptyMessage(102);
                    WidgetUpdater.update(mmsApp.getApplicationContext());
                    // A pending show is cancelled before one 106 is queued, so the dialog is
                    // dismissed and cannot appear after the deletion.
                    removeMessages(104);
                    removeMessages(106);
                    sendEmptyMessage(106);
                    break;
                case 106:
                    // Clearing the field lets the next 103 build a fresh dialog.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
