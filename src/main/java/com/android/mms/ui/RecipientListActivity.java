package com.android.mms.ui;

import android.os.Bundle;

import com.android.mms.data.Conversation;
import com.teltario.message.R;

/**
 * The recipients of the thread given as the extra "thread_id", one row per contact.
 */
public class RecipientListActivity extends BaseListActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.recipient_list_activity);
        long threadId = getIntent().getLongExtra("thread_id", 0);
        Conversation conversation = Conversation.getByThreadId(this, threadId, true, false);
        setListAdapter(new RecipientListAdapter(this, R.layout.recipient_list_item,
                conversation.getRecipients()));
    }
}
