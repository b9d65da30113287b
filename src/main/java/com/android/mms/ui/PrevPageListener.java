/*
 * Click handler that moves the quick-reply fragment's view pager back one page, with smooth
 * scrolling.
 */
package com.android.mms.ui;

import android.view.View;

class PrevPageListener implements View.OnClickListener {
    final QuickReplyDialogFragment quickReply;
    
    PrevPageListener(QuickReplyDialogFragment quickReply){
        this.quickReply = quickReply;
    }
    @Override
    public void onClick(View v) {
        // Page 0 is the first page, so this guard keeps the requested index from reaching -1.
        if (quickReply.viewPager.getCurrentItem() != 0) {
            quickReply.viewPager.setCurrentItem(quickReply.viewPager.getCurrentItem() - 1, true);
        }
    }
}
