/*
 * Click handler that advances the quick-reply fragment's view pager by one page with smooth
 * scrolling.
 */
package com.android.mms.ui;

import android.view.View;

class NextPageListener implements View.OnClickListener {
    final QuickReplyDialogFragment quickReply;
    
    NextPageListener(QuickReplyDialogFragment quickReply){
        this.quickReply = quickReply;
    }
    @Override
    public void onClick(View v) {
        // Moves forward with animation unless the current index equals infos.threadIds.size().
        if (quickReply.viewPager.getCurrentItem() != quickReply.infos.threadIds.size()) {
            // The index is re-read from the pager. From page 0 this requests page 1, and passing
            // true animates the move.
            quickReply.viewPager.setCurrentItem(quickReply.viewPager.getCurrentItem() + 1, true);
        }
    }
}
