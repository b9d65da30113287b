/*
 * Receives the results of the asynchronous deletes and queries issued for the compose screen and
 * applies them to the owning fragment's conversation, message list, working message and buttons.
 * onDeleteComplete handles single-message and whole-thread deletes: it resets counters and
 * refreshes the indicator and notifications, then either tears the thread down or reloads the list
 * with token 9528. onQueryComplete dispatches on its token to a lock check that opens the delete
 * dialog, the main message-history load, the reload after a delete, and recipients-editor setup.
 * All state lives on the ComposeMessageFragment, which this handler reads and writes directly.
 */
package com.android.mms.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;

import com.android.mms.MmsApp;
import com.android.mms.data.Contact;
import com.android.mms.data.ContactList;
import com.android.mms.data.Conversation;
import com.android.mms.data.ThreadDeleteHandler;
import com.android.mms.transaction.SmsReceiver;
import com.android.mms.transaction.TransactionHelper;
import com.android.mms.util.MmsLog;
import com.android.mms.widget.WidgetUpdater;
import com.teltario.message.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

final class ConversationQueryHandler extends ThreadDeleteHandler {
    final ComposeMessageFragment composeFragment;

    public ConversationQueryHandler(ComposeMessageFragment composeMessageFragment, ContentResolver contentResolver) {
        super(contentResolver);
        this.composeFragment = composeMessageFragment;
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
        // Calling the superclass first lets ThreadDeleteHandler's own completion handling run
        // before the fragment is updated.
        super.onDeleteComplete(token, cookie, result);
        switch (token) {
            // Token 1801 sets the message count to zero and then falls through into the 9700
            // steps, so both tokens end the action mode, refresh the indicator and failure
            // notification, and start the obsolete-thread cleanup.
            case 1801:
                this.composeFragment.conversation.setMessageCount(0);
            case 9700:
                if (this.composeFragment.mActionMode != null) {
                    this.composeFragment.mActionMode.finish();
                }
                // For the 9700 delete started by DeleteMessageTask2, the cookie is true when the
                // deleted message was the newest row. Resetting lastMessageId to 0 then makes the
                // next load see its last row as new and animate the scroll.
                if ((cookie instanceof Boolean) && ((Boolean) cookie).booleanValue()) {
                    this.composeFragment.lastMessageId = 0;
                }
                TransactionHelper.nonBlockingUpdateNewMessageIndicator(this.composeFragment.getActivity(), -2, false, false);
                this.composeFragment.updateSendFailedNotification();
                Conversation.startDeleteObsoleteThreads(this.composeFragment.contactPicker, 9701);
                break;
        }
        MmsLog.verbose("ComposeMessageFragment", "mConversation count= " + this.composeFragment.conversation.getMessageCount() + ", mConversation block count= " + this.composeFragment.conversation.getBlockMessageCount());
        // The thread is torn down for a whole-thread delete (1801), or when exactly one
        // non-blocked message is counted. Example: 3 messages with 2 blocked gives 3 - 2 = 1 and
        // takes this branch; for 1801 the token alone is enough.
        if (token == 1801 || this.composeFragment.conversation.getMessageCount() - this.composeFragment.conversation.getBlockMessageCount() == 1) {
            ContactList recipients = this.composeFragment.conversation.getRecipients();
            // The draft is discarded and each recipient is dropped from the contact cache before
            // Conversation.init reloads conversation data from the application instance.
            this.composeFragment.workingMessage.discard();
            if (recipients != null) {
                for (Contact contact : recipients) {
                    contact.removeFromCache();
                }
            }
            Conversation.init(MmsApp.getInstance());
            // isPadLayout is non-null only when the host activity is ConversationListPad2. Only
            // then is the list fragment in that same activity told to open an empty thread,
            // provided it is found and attached.
            Object isPadLayout = this.composeFragment.getActivity() instanceof ConversationListPad2 ? 1 : null;
            if (isPadLayout != null) {
                ConversationListFragment conversationListFragment = (ConversationListFragment) this.composeFragment.getActivity().getFragmentManager().findFragmentById(R.id.conversation_list_fragment);
                if (conversationListFragment != null && conversationListFragment.isAdded()) {
                    conversationListFragment.openEmptyThread();
                }
            }
        } else if (token == 9700) {
            // If the thread is not torn down, a single-message delete reloads the message list
            // with token 9528, whose result is handled in onQueryComplete.
            this.composeFragment.startMsgListQuery(9528);
        }
        // The widget update and the optional send broadcast run for every delete token, including
        // tokens the switch above ignores.
        WidgetUpdater.update(MmsApp.getInstance().getApplicationContext());
        if (ComposeUtils.isMultiSimEnabled()) {
            MmsLog.info("ComposeMessageFragment", "After delete complete, sendBroadcast ACTION_SEND_MESSAGE to trigger Mms");
            MmsApp.getInstance().getApplicationContext().sendBroadcast(new Intent("com.android.mms.transaction.SEND_MESSAGE", null, MmsApp.getInstance().getApplicationContext(), SmsReceiver.class));
        }
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        MmsLog.verbose("ComposeMessageFragment", "onQueryComplete=" + token);
        switch (token) {
            // Token 1802: the cookie is the list of items to delete, and a cursor with any rows
            // sets hasLocked for the dialog. The DeleteConfirmListener issues the delete through
            // the fragment's queryHandler. The cursor is only counted, so it is closed here.
            case 1802:
                ArrayList list = (ArrayList) cookie;
                DeleteConfirmListener deleteConfirmListener = new DeleteConfirmListener(list, this.composeFragment.queryHandler, this.composeFragment.getActivity());
                boolean hasLocked = cursor != null && cursor.getCount() > 0;
                ConversationListFragment.showDeleteDialog(deleteConfirmListener, list, hasLocked, this.composeFragment.getActivity());
                if (cursor != null) {
                    cursor.close();
                    return;
                }
                return;
            case 9527:
                // Token 9527 is the main message-history load, and its cookie is the thread id the
                // query was started for.
                long longValue = ((Long) cookie).longValue();
                MmsLog.verbose("ComposeMessageFragment", "##### onQueryComplete: msg history result for threadId " + longValue);
                // A result for a thread other than the current conversation is not applied: the
                // cursor is closed and pickAttachment is called instead.
                if (longValue != this.composeFragment.conversation.getThreadId()) {
                    MmsLog.verbose("ComposeMessageFragment", "onQueryComplete: msg history query result is for threadId " + longValue + ", but mConversation has threadId " + this.composeFragment.conversation.getThreadId() + " starting a new query");
                    if (cursor != null) {
                        cursor.close();
                    }
                    this.composeFragment.pickAttachment();
                    return;
                }
                this.composeFragment.checkConversationMatch();
                Integer selectPosition = null;
                // Choosing the row to select: a select_id extra in the intent takes priority, then
                // a saved scroll position, where Integer.MAX_VALUE means the last row. If the
                // adapter holds 12 rows, MAX_VALUE picks position 11. A saved position is reset to
                // -1 once used, but MAX_VALUE is kept while the adapter is empty.
                long longExtra = this.composeFragment.getIntent().getLongExtra("select_id", -1);
                int count;
                if (longExtra != -1) {
                    // Rewinding to -1 lets the moveToNext loop scan from the first row; if no row
                    // matches, selectPosition stays null and the list scrolls to the end instead.
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        if (cursor.getLong(MessageListAdapter.COLUMN_ID) == longExtra) {
                            selectPosition = cursor.getPosition();
                            break;
                        }
                    }
                } else if (this.composeFragment.mSavedScrollPosition != -1) {
                    if (this.composeFragment.mSavedScrollPosition == Integer.MAX_VALUE) {
                        count = this.composeFragment.messageListAdapter.getCount();
                        if (count > 0) {
                            selectPosition = count - 1;
                            this.composeFragment.mSavedScrollPosition = -1;
                        }
                    } else {
                        selectPosition = this.composeFragment.mSavedScrollPosition;
                        this.composeFragment.mSavedScrollPosition = -1;
                    }
                }
                // The adapter takes over this cursor, so unlike the other tokens it is not closed
                // here.
                this.composeFragment.messageListAdapter.changeCursor(cursor);
                if (selectPosition != null) {
                    this.composeFragment.messageList.setSelection(selectPosition.intValue());
                } else {
                    // With no row to select, the list scrolls to the end. The scroll animates when
                    // previewing or when the newest row's id differs from lastMessageId; an empty
                    // list uses id 0. The id is then stored so the same list does not animate
                    // again.
                    count = this.composeFragment.messageListAdapter.getCount();
                    if (count > 0) {
                        cursor.moveToLast();
                        longValue = cursor.getLong(MessageListAdapter.COLUMN_ID);
                    } else {
                        longValue = 0;
                    }
                    ComposeMessageFragment composeMessageFragment = this.composeFragment;
                    boolean animate = this.composeFragment.isPreviewing || longValue != this.composeFragment.lastMessageId;
                    composeMessageFragment.smoothScrollToEnd(animate, 0);
                    this.composeFragment.lastMessageId = longValue;
                    this.composeFragment.isPreviewing = false;
                }
                // The message count is read from the adapter after the new cursor has been
                // applied, so it matches the rows now shown.
                this.composeFragment.conversation.setMessageCount(this.composeFragment.messageListAdapter.getCount());
                // The attach and emoticon buttons follow the list's visibility (0 is View.VISIBLE,
                // 8 is View.GONE); the send button also needs hasSms to be true.
                if (this.composeFragment.attachButton2 != null) {
                    if (this.composeFragment.messageList.getVisibility() == 0) {
                        this.composeFragment.attachButton2.setEnabled(true);
                    } else {
                        this.composeFragment.attachButton2.setEnabled(false);
                    }
                }
                if (!(this.composeFragment.getActivity() == null || this.composeFragment.sendButton == null)) {
                    if (this.composeFragment.messageList.getVisibility() == 0 && this.composeFragment.conversation.hasSms(this.composeFragment.getActivity())) {
                        this.composeFragment.sendButton.setVisibility(0);
                    } else {
                        this.composeFragment.sendButton.setVisibility(8);
                    }
                }
                if (this.composeFragment.emoticonButton != null) {
                    if (this.composeFragment.messageList.getVisibility() == 0) {
                        this.composeFragment.emoticonButton.setVisibility(0);
                    } else {
                        this.composeFragment.emoticonButton.setVisibility(8);
                    }
                }
                // While the recipients editor is hidden, a missing or empty cursor before the
                // fragment has resumed sets up the editor; otherwise the bottom bar is shown
                // unless an action mode is active.
                if (!this.composeFragment.isRecipientsVisible()) {
                    if ((cursor == null || cursor.getCount() == 0) && !this.composeFragment.isResumed) {
                        this.composeFragment.initRecipientsEditor();
                    } else if (this.composeFragment.mActionMode == null) {
                        this.composeFragment.bottomBarLayout.setVisibility(0);
                    }
                }
                // handleReadReport takes a collection of thread ids; this one holds only the
                // current thread, or nothing when there is no conversation.
                Collection<Long> linkedList = new LinkedList<>();
                if (this.composeFragment.conversation != null) {
                    linkedList.add(Long.valueOf(this.composeFragment.conversation.getThreadId()));
                }
                // Without an activity only the mark-as-read block is lifted; markAsRead itself is
                // not called on this path.
                if (this.composeFragment.getActivity() == null) {
                    MmsLog.debug("ComposeMessageFragment", "Confirm HandleReadReport context was null");
                    this.composeFragment.conversation.setMarkAsReadBlocked(false, this.composeFragment.privateMode);
                } else {
                    // markAsRead, and the unblocking that runs a deferred one, wait for
                    // ReadReportRunnable, which runs once handleReadReport completes.
                    ComposeUtils.handleReadReport(this.composeFragment.getActivity(), linkedList, 128, new ReadReportRunnable(this));
                }
                // invalidateOptionsMenu makes the activity rebuild its options menu against the
                // state set above.
                if (this.composeFragment.getActivity() != null) {
                    this.composeFragment.getActivity().invalidateOptionsMenu();
                    return;
                }
                return;
            case 9528:
                // Token 9528 is the reload after a single-message delete; its cookie is again the
                // thread id.
                longValue = ((Long) cookie).longValue();
                MmsLog.debug("ComposeMessageFragment", "##### onQueryComplete (after delete): msg history result for threadId " + longValue);
                if (cursor != null) {
                    // A real thread (id above 0) that came back empty has its cached Conversation
                    // cleared of the thread id and draft flag. The cursor is only inspected, then
                    // closed.
                    if (longValue > 0 && cursor.getCount() == 0) {
                        MmsLog.debug("ComposeMessageFragment", "##### MESSAGE_LIST_QUERY_AFTER_DELETE_TOKEN clearing thread id: " + longValue);
                        Conversation threadConversation = Conversation.getByThreadId(MmsApp.getInstance(), longValue, false, this.composeFragment.privateMode);
                        if (threadConversation != null) {
                            threadConversation.clearThreadId();
                            threadConversation.setHasDraft(false);
                        }
                    }
                    cursor.close();
                    return;
                }
                return;
            case 9801:
                // Token 9801 only sets up the recipients editor when it is hidden; the cursor is
                // not read.
                if (!this.composeFragment.isRecipientsVisible()) {
                    this.composeFragment.initRecipientsEditor();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
