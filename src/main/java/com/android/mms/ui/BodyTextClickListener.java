/*
 * Forwards a click on the body text view to the list item's message block, so tapping the text
 * acts like tapping the block, but only when the text view has not already handled the click
 * itself.
 */
package com.android.mms.ui;

import android.view.View;
import com.android.mms.util.MmsLog;

class BodyTextClickListener implements View.OnClickListener {
    final ClickableLinksTextView textView;
    final MessageListItem listItem;

    BodyTextClickListener(MessageListItem item, ClickableLinksTextView view) {
        listItem=item;
        textView=view;
    }

    @Override
    public void onClick(View v) {
        // Checking isClickHandled first keeps one tap from triggering both the text view's own
        // handling and the block's click.
        if (!textView.isClickHandled()) {
            MmsLog.verbose("MessageListItem", "BodyTextView onClick mMessageBlock.performClick()");
            listItem.mMessageBlock.performClick();
        }
    }
}
