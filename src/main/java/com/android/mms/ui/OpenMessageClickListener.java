/*
 * On click, passes the message item captured at construction to MessageUtils.viewMessageItem with
 * the list item's context; the item is never re-read from the list item.
 */
package com.android.mms.ui;

import android.view.View;

class OpenMessageClickListener implements View.OnClickListener {
    final MessageListItem listItem;
    final MessageItem messageItem;

    OpenMessageClickListener(MessageListItem item, MessageItem item1) {
        this.listItem = item;
        this.messageItem = item1;
    }

    @Override
    public void onClick(View v) {
        MessageUtils.viewMessageItem(this.listItem.getContext(), this.messageItem);
    }
}
