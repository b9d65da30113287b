/*
 * AsyncTask that, in the background, clears cached slide images and the cache entry for an MMS
 * item, then starts an asynchronous delete with token 9700 through the fragment's query handler.
 */
package com.android.mms.ui;

import android.database.Cursor;
import android.os.AsyncTask;

import com.android.mms.MmsApp;
import com.android.mms.data.WorkingMessage;

class DeleteMessageTask2 extends AsyncTask<Void, Void, Void> {
    final DeleteMessageListener deleteRequest;

    DeleteMessageTask2(DeleteMessageListener deleteMessageListener) {
        this.deleteRequest = deleteMessageListener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (this.deleteRequest.item.isMms()) {
            WorkingMessage.clearSlideImageCache(this.deleteRequest.item.getSlideshow());
            MmsApp.getInstance().getCacheManager().remove(this.deleteRequest.item.getUri());
        }
        // The cookie tells the completion handler whether the deleted message is the newest row of
        // the adapter's cursor; it stays false when there is no adapter, no cursor or no row.
        Boolean isLastMessage = false;
        Cursor cursor = this.deleteRequest.composeFragment.messageListAdapter != null ? this.deleteRequest.composeFragment.messageListAdapter.getCursor() : null;
        if (cursor != null) {
            if (cursor.moveToLast()) {
                isLastMessage = cursor.getLong(MessageListAdapter.COLUMN_ID) == this.deleteRequest.item.messageId;
            }
        }
        // For an unlocked item the selection locked=0 limits the delete to unlocked rows; a locked
        // item is deleted with no selection.
        this.deleteRequest.composeFragment.queryHandler.startDelete(9700, isLastMessage, this.deleteRequest.item.getUri(), this.deleteRequest.item.isLocked() ? null : "locked=0", null);
        return null;
    }
}
