/*
 * When run, calls MmsConfig.initUserVoice with the conversation list as its argument.
 */
package com.android.mms.ui;

import com.android.mms.MmsConfig;

class ConversationListRefreshRunnable2 implements Runnable {
    final ConversationList conversationList;

    ConversationListRefreshRunnable2(final ConversationList conversationList) {
        this.conversationList = conversationList;
    }

    @Override
    public void run() {
        MmsConfig.initUserVoice(conversationList);
    }
}
