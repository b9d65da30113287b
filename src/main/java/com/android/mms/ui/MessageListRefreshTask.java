/*
 * Runnable that refreshes the list item's SIM indicator each time it runs.
 */
package com.android.mms.ui;

class MessageListRefreshTask implements Runnable {

    final MessageListItem listItem;

    MessageListRefreshTask(MessageListItem item) {
        listItem=item;
    }

    @Override
    public void run() {
        listItem.updateSimIndicator();
    }
}
