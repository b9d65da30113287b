/*
 * Click handler that calls confirmDelete on the quick-reply fragment on every click.
 */
package com.android.mms.ui;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final QuickReplyDialogFragment quickReply;
    
    RefreshClickListener(QuickReplyDialogFragment quickReply){
        this.quickReply = quickReply;
    }
    @Override
    public void onClick(View v) {
        quickReply.confirmDelete();
    }
}
