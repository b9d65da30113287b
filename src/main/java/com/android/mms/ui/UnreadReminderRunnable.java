/*
 * Body of the owner's loader thread. It passes the query cursor to updateThreads on that
 * background thread and never closes the cursor itself.
 */
package com.android.mms.ui;

import android.database.Cursor;

class UnreadReminderRunnable implements Runnable
{
    final ConversationListQueryHandler2 parent;
    final Cursor cursor;
    
    UnreadReminderRunnable(ConversationListQueryHandler2 parent, Cursor cursor)
    {
        this.parent = parent;
        this.cursor = cursor;
    }
    
    @Override
    public void run()
    {
        parent.owner.updateThreads(cursor);
    }
}
