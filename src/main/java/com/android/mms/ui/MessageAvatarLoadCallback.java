/*
 * Passes a loaded bitmap to a message list item, but only if that item still shows the message the
 * bitmap was requested for.
 */
package com.android.mms.ui;

import com.android.mms.util.BitmapHolder;
import com.android.mms.util.ResultCallback;

class MessageAvatarLoadCallback implements ResultCallback<BitmapHolder> {
    private final MessageListItem listItem;
    private long itemId;

    public MessageAvatarLoadCallback(MessageListItem item) {
        listItem = item;
        // Records the id of the message that was bound when the load was requested.
        itemId = item.getMessageItem().getMessageId();
    }

    @Override
    public void onComplete(BitmapHolder bitmapHolder, Throwable throwable) {
        final MessageItem messageItem = listItem.mMessageItem;
        // Results for a message the item no longer shows are dropped. Call refreshItemId when the
        // item is rebound, or results for the new message are dropped too.
        if (messageItem != null && messageItem.getMessageId() == itemId) {
            // When shouldRecycle is set the bitmap goes to the video thumbnail handler; otherwise
            // it goes to the image handler.
            if (bitmapHolder.shouldRecycle) {
                listItem.onVideoThumbnailLoaded(null, bitmapHolder.mBitmap);
            } else {
                listItem.onImageLoaded(null, bitmapHolder.mBitmap);
            }
        }
    }

    public void refreshItemId(MessageListItem item) {
        itemId = item.getMessageItem().getMessageId();
    }
}
