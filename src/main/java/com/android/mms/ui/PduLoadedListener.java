/*
 * Rebinds a list item when the message it shows finishes loading, by clearing its cached text and
 * calling bindCommonMessage(true).
 */
package com.android.mms.ui;

import com.android.mms.util.MmsLog;

class PduLoadedListener implements OnItemLoadedListener {
    final MessageListItem listItem;

    PduLoadedListener(MessageListItem item) {
        listItem=item;
    }

    @Override
    public void onItemLoaded(MessageItem msgItem) {
        MmsLog.verbose("MessageListItem", "PduLoadedCallback in MessageListItem for item: " + listItem.mPosition + " " + (listItem.mMessageItem == null ? "NULL" : listItem.mMessageItem.toString()) + " passed in item: " + (msgItem == null ? "NULL" : msgItem.toString()));
        // Results whose message id differs from the item currently bound are ignored, so a load
        // for another message leaves this view unchanged.
        if (msgItem != null && listItem.mMessageItem != null && msgItem.getMessageId() == listItem.mMessageItem.getMessageId()) {
            // Cleared first so the rebind does not reuse text cached before the load.
            listItem.mMessageItem.setCachedText(null);
            listItem.bindCommonMessage(true);
        }
    }
}
