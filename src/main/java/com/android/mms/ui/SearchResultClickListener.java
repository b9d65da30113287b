/*
 * Opens the compose screen for a search hit, passing the thread id, the search query as
 * "highlight" and the message id as "select_id". The activity class comes from MessageUtils. The
 * query is read from the adapter's owner at click time, not when the listener was created.
 */
package com.android.mms.ui;

import android.content.Intent;
import android.view.View;

class SearchResultClickListener implements View.OnClickListener {
    final SearchResultAdapter adapter;
    final long threadId, messageId;

    SearchResultClickListener(SearchResultAdapter adapter, long threadId, long messageId) {
        this.adapter = adapter;
        this.threadId = threadId;
        this.messageId = messageId;
    }
    
    public void onClick(View view) {
        Intent intent = new Intent(adapter.owner.activity, MessageUtils.getComposeActivityClass(adapter.owner.activity));
        intent.putExtra("thread_id", threadId);
        intent.putExtra("highlight", adapter.owner.query);
        intent.putExtra("select_id", messageId);
        adapter.owner.activity.startActivity(intent);
    }
}
