/*
 * Turns a click on the view it is attached to into a click on the list item's message block, so
 * the block's own click listener runs.
 */
package com.android.mms.ui;

import android.view.View;

class MessageBlockClickListener implements View.OnClickListener {
    final MessageListItem listItem;

    MessageBlockClickListener(MessageListItem item) {
        this.listItem=item;
    }

    @Override
    public void onClick(View v) {
        listItem.mMessageBlock.performClick();
    }
}
