/*
 * Click handler that forwards every click to notifyThreadsDeleted on the quick-reply fragment
 * passed at construction.
 */
package com.android.mms.ui;

import android.view.View;

class FirstClickListener implements View.OnClickListener {
    final QuickReplyDialogFragment quickReply;
    
    FirstClickListener(QuickReplyDialogFragment quickReply){
        this.quickReply = quickReply;
    }
    @Override
    public void onClick(View v) {
        quickReply.notifyThreadsDeleted();
    }
}
