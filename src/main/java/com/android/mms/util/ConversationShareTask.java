/*
 * Shares the exported text file, found from the export directory, the owner's title and a .txt
 * suffix, through MessageUtils.shareFile with the owner's activity.
 */
package com.android.mms.util;

import com.android.mms.ui.MessageUtils;

class ConversationShareTask implements Runnable {

    final ConversationSender owner;

    ConversationShareTask(ConversationSender sender) {
        owner = sender;
    }

    @Override
    public void run() {
        MessageUtils.shareFile(owner.mActivity,
                ConversationSender.exportDir,
                owner.title,
                "",
                ".txt");
    }

}
