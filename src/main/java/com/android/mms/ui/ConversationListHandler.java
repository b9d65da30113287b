/*
 * Handler for the conversation list that acts only on message code 10. It refreshes the unread
 * count for each key that Conversation reports, then tells the list adapter its data changed so
 * the rows redraw. Any other message is ignored.
 */
package com.android.mms.ui;

import android.os.Handler;
import android.os.Message;

import com.android.mms.data.Conversation;
import com.android.mms.util.MmsLog;

class ConversationListHandler extends Handler {
    final ConversationList conversationList;

    ConversationListHandler(ConversationList conversationList) {
        this.conversationList = conversationList;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 10:
                MmsLog.debug("ConversationList", "[mGenralHandler] EVENT_NOTIFY_DATA_CHANGED_UNREAD_COUNT");
                Long[] unreadMessageKeys = Conversation.getUnreadMessageKeys();
                if (unreadMessageKeys != null) {
                    for (int i = 0; i < unreadMessageKeys.length; i++) {
                        // The list view check runs again for each key; if the view is gone, no
                        // counts are updated, but the loop still runs to the end.
                        if (this.conversationList.getListView() != null) {
                            int unreadCount;
                            try {
                                // A failed count lookup is logged and treated as zero, so that key
                                // is skipped instead of aborting the whole loop.
                                unreadCount = Conversation.getUnreadMessagesCount2(unreadMessageKeys[i]);
                            } catch (Exception e) {
                                MmsLog.error("ConversationList", "[mGenralHandler] exception= " + e);
                                unreadCount = 0;
                            }
                            // Only positive counts are pushed to the list; a key whose count is
                            // zero gets no update call.
                            if (unreadCount > 0) {
                                this.conversationList.updateUnreadCount(unreadMessageKeys[i], unreadCount);
                            }
                        }
                    }
                }
                if (this.conversationList.mListAdapter != null) {
                    this.conversationList.mListAdapter.notifyDataSetChanged();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
