/*
 * On click, opens the message item captured at construction through MessageUtils.openMessageItem,
 * passing the list item's context and true.
 */
package com.android.mms.ui;

import android.view.View;

class MessageOpenClickListener implements View.OnClickListener {
    final MessageListItem listItem;
    final MessageItem messageItem;

    MessageOpenClickListener(MessageListItem item, MessageItem item1) {
        this.listItem=item;
        this.messageItem=item1;
    }

    @Override
    public void onClick(View v) {
        MessageUtils.openMessageItem(listItem.getContext(), messageItem, true);
    }
}
