/*
 * Deletes one message off the main thread. It clears slideshow caches, checks whether the message
 * is the final row of the adapter's cursor, then starts an asynchronous delete through the
 * activity's query handler with that flag as the cookie.
 */
package com.android.mms.ui;

import android.database.Cursor;
import android.os.AsyncTask;

import com.android.mms.MmsApp;
import com.android.mms.data.WorkingMessage;
import com.android.mms.util.MmsLog;

class DeleteMessageTask extends AsyncTask<Void, Void, Void> {
    final DeleteMessageClickListener owner;
    DeleteMessageTask(DeleteMessageClickListener clickListener) {
        owner = clickListener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // drop the slideshow's cached images and its cache entry before deleting
        if (owner.item.hasSlideshow()) {
            WorkingMessage.clearSlideImageCache(owner.item.getSlideshow());
            MmsApp.getInstance().getCacheManager().remove(owner.item.getUri());
        }
        Boolean isLastMessage = false;
        Cursor mCursor = null;
        if (owner.activity.messageListAdapter != null)
            mCursor = owner.activity.messageListAdapter.getCursor();
        try {
            // A failure while reading the cursor is logged and leaves the last-message flag false.
            if (mCursor != null && mCursor.getCount() > 0 && mCursor.moveToLast()) {
                if (mCursor.getLong(MessageListAdapter.COLUMN_ID) == owner.item.messageId) {
                    isLastMessage = true;
                }
            }
        } catch (Exception e) {
            MmsLog.warn("ComposeMessageActivity", "Exception e= ", e);
        }
        // A locked message is deleted with no selection; an unlocked one only matches rows whose
        // locked column is 0.
        owner.activity.queryHandler.startDelete(9700, isLastMessage, owner.item.getUri(), owner.item.isLocked() ? null : "locked=0", null);
        return null;
    }
}
