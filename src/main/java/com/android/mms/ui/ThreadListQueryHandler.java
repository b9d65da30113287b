package com.android.mms.ui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.Telephony.Threads;

import com.android.mms.data.Contact;
import com.android.mms.data.ContactList;
import com.android.mms.data.Conversation;
import com.android.mms.data.ThreadDeleteHandler;
import com.android.mms.util.DeleteThreadDialog;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

import java.util.Collection;

/**
 * Handles async results for the conversation list: the thread list, unread threads, and the
 * locked-message check before delete. Delete completion is moved off the calling thread.
 */
final class ThreadListQueryHandler extends ThreadDeleteHandler {
    final ConversationList mConversationList;

    public ThreadListQueryHandler(ConversationList conversationList,
            ContentResolver contentResolver) {
        super(contentResolver);
        mConversationList = conversationList;
    }

    // Runs the base class delete handling; called from a worker thread.
    void handleDeleteComplete(int token, Object cookie, int result) {
        super.onDeleteComplete(token, cookie, result);
    }

    @Override
    protected void onDeleteComplete(final int token, final Object cookie,
            final int result) {
        // The base delete handling runs on a fresh thread. DeleteCompleteRunnable then posts back
        // to the list's handler.
        new Thread(new DeleteCompleteRunnable(this, token, cookie, result)).start();
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // After the activity stops, each result is closed and dropped without touching the list.
        if (!mConversationList.isInForeground) {
            MmsLog.warn("ConversationList", "activity stoped, close the cursor");
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        // Every result, whatever its token, is stored here first.
        mConversationList.mCursor = cursor;
        switch (token) {
            case 1701: // THREAD_LIST_QUERY_TOKEN
                MmsLog.debug("ConversationList", "THREAD_LIST_QUERY_TOKEN");
                if(cursor == null){
                    MmsLog.error("ConversationList", "ThreadListQueryHandler onQueryComplete cursor is null, return");
                    return;
                }
                // The unread-thread query is chained after each thread-list result. Its answer
                // arrives as token 1702.
                Conversation.startQuery(mConversationList.mQueryHandler,
                        1702,
                        "read=0",
                        mConversationList.isPrivateMode());
                // Keep only threads with at least one VIP contact when the VIP group is shown
                String[] columnNames = cursor.getColumnNames();
                int index_recipientIds = cursor.getColumnIndex(Threads.RECIPIENT_IDS);

                if (mConversationList.mGroupTypeResId == R.string.group_type_vip_L) {
                    // The filtered cursor keeps the same columns so the adapter reads it
                    // unchanged.
                    MatrixCursor vipCursor = new MatrixCursor(columnNames);
                    vipCursor.setNotificationUri(mConversationList.getContentResolver(), cursor.getNotificationUri());
                    if (cursor.moveToFirst()) {
                        do {
                            String recipientIds = cursor.getString(index_recipientIds);
                            ContactList contactList = ContactList.getByIds(recipientIds,
                                    false, false);
                            int size = contactList.size();
                            boolean isVipContact = false;
                            if (size > 0) {
                                for (int i = 0; i < size; ++i) {
                                    Contact c = contactList.get(i);
                                    if (isVipContact || c.isVip()) {
                                        isVipContact = true;
                                        break;
                                    }
                                }
                            }
                            if (isVipContact) {
                                Object[] columnValues = new Object[columnNames.length];
                                // Every column is copied with getString, so the matrix cursor
                                // holds the values as strings.
                                for (int i = 0; i<columnNames.length;i++ ){
                                    columnValues[i]=cursor.getString(i);
                                }
                                vipCursor.addRow(columnValues);
                            }
                        }while (cursor.moveToNext());
                    }
                    // The original is closed and the filtered copy takes its place. changeCursor
                    // then closes the adapter's previous cursor.
                    cursor.close();
                    cursor = vipCursor;
                }
                mConversationList.mListAdapter.changeCursor(cursor);

                if (mConversationList.mListAdapter.getCount() == 0) {
                    mConversationList.setEmptyViewText(R.string.no_conversations);
                }
                // started is set elsewhere and consumed here. The refresh and mark-as-seen run
                // once, on the first list result after it is set.
                if (mConversationList.started) {
                    mConversationList.started = false;
                    mConversationList.mHandler.post(mConversationList.mConvRefreshRunnable);

                    // Change the seen flag to true when open the ConversationList.
                    Conversation.markAllConversationsAsSeen(mConversationList.getApplicationContext(),
                            mConversationList.isPrivateMode());
                }

                // -1 means no saved scroll position. A saved one is applied once and then cleared.
                if (mConversationList.mLastListPosition != -1) {
                    mConversationList.getListView().setSelectionFromTop(mConversationList.mLastListPosition,
                            mConversationList.mLastListOffset);
                    mConversationList.mLastListPosition = -1;
                }

                break;

            case 1702: // UNREAD_THREADS_QUERY_TOKEN
                MmsLog.debug("ConversationList", "UNREAD_THREADS_QUERY_TOKEN");
                if (cursor != null) {
                    MmsLog.debug("ConversationList", "onQueryComplete(): UNREAD_THREADS_QUERY_TOKEN, count=" + cursor.getCount());
                    boolean unread_msg_reminder =
                            mConversationList.getResources().getBoolean(R.bool.unread_messages_reminder);
                    if (unread_msg_reminder) {
                        // A counter thread is started only when none is set; that thread receives
                        // this cursor.
                        if (mConversationList.backgroundThread == null) {
                            mConversationList.backgroundThread =
                               new Thread(new UnreadCountRunnable(this, cursor),
                                        "queryUnreadMessagesCount");
                            mConversationList.backgroundThread.start();
                        } else {
                            cursor.close();
                        }
                    } else {
                        // With the reminder off the cursor is not needed.
                        cursor.close();
                    }
                }
                break;

            case 1802: // HAVE_LOCKED_MESSAGES_TOKEN
                if (mConversationList.isFinishing()) {
                    MmsLog.warn("ConversationList", "ConversationList is finished, do nothing ");
                    if (cursor != null) {
                        cursor.close();
                    }
                    return;
                }
                MmsLog.debug("ConversationList", "HAVE_LOCKED_MESSAGES_TOKEN");
                // The cookie carries the thread ids given when the locked-message query was
                // started.
                Collection<Long> threadIds = (Collection<Long>)cookie;
                // Any row means at least one locked message. A null cursor counts as none.
                boolean haveLockedMessages = (cursor != null && cursor.getCount() > 0);
                DeleteThreadDialog.show(mConversationList.mDeleteConfirmCallback, threadIds,
                        haveLockedMessages, mConversationList.getActivity());
                if (cursor != null) {
                    cursor.close();
                }
                break;

            default:
                MmsLog.error("ConversationList", "onQueryComplete called with unknown token " + token);
        }
    }
}
