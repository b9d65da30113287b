/*
 * Runs the list item's click handling with the static MessageListAdapter.sIsToggleClick flag
 * raised, so code reading it during onItemClick sees a toggle.
 */
package com.android.mms.ui;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
    final MessageListItem listItem;

    ToggleClickListener(MessageListItem item) {
        listItem=item;
    }

    @Override
    public void onClick(View v) {
        // The flag is shared by all items and is true only for the length of this synchronous
        // call.
        MessageListAdapter.sIsToggleClick = true;
        listItem.onItemClick();
        MessageListAdapter.sIsToggleClick = false;
    }
}
