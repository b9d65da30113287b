/*
 * Click handler that moves the quick-reply fragment's view pager one page forward, with smooth
 * scrolling.
 */
package com.android.mms.ui;

import android.view.View;

class NextPageFallbackListener implements View.OnClickListener {
    final QuickReplyDialogFragment quickReply;

    NextPageFallbackListener(QuickReplyDialogFragment quickReply){
        this.quickReply = quickReply;
    }

    @Override
    public void onClick(View v) {
        // Same rule as NextPageListener: it advances unless the index equals infos.threadIds.size().
        if (quickReply.viewPager.getCurrentItem() != quickReply.infos.threadIds.size()) {
            // getCurrentItem is read again here rather than cached. For example, from page 2 this
            // requests page 3, animated because the second argument is true.
            quickReply.viewPager.setCurrentItem(quickReply.viewPager.getCurrentItem() + 1, true);
        }
    }
}
