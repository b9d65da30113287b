package com.android.mms.ui;

import android.os.Handler;
import android.os.Message;

import com.android.mms.data.Conversation;
import com.android.mms.util.MmsLog;

class UnreadCountHandler extends Handler {
    final ConversationListFragment fragment;

    UnreadCountHandler(final ConversationListFragment owner) {
        super();
        fragment = owner;
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
            case 10:
                MmsLog.debug("ConversationListFragment", "[mGenralHandler] EVENT_NOTIFY_DATA_CHANGED_UNREAD_COUNT");

                //update unread count on ConversationItem
                Long[] messageKeys = Conversation.getUnreadMessageKeys();
                if (messageKeys != null) {
                    for (int i = 0; i < messageKeys.length; i++) {
                        if (fragment.getListView() != null) {
                            int unreadSmsCount = 0;
                            try {
                                unreadSmsCount = Conversation.getUnreadMessagesCount2(messageKeys[i]);
                            } catch (Exception e) {
                                MmsLog.error("ConversationListFragment", "[mGenralHandler] exception= " + e);
                            }
                            if (unreadSmsCount > 0) {
                                fragment.setUnreadCount(messageKeys[i], unreadSmsCount);
                            }
                        }
                    }
                }
                if (fragment.listAdapter != null) {
                    fragment.listAdapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
