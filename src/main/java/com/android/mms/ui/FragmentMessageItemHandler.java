/*
 * Dispatches per-message actions in which message.obj is the MessageItem: edit, view, details,
 * group resend and options. A null item makes the handler ignore the message completely, including
 * unknown codes, which are otherwise logged as warnings.
 */
package com.android.mms.ui;

import android.os.Handler;
import android.os.Message;

import com.android.mms.util.MmsLog;
import com.teltario.message.R;

class FragmentMessageItemHandler extends Handler {
    final ComposeMessageFragment fragment;

    FragmentMessageItemHandler(ComposeMessageFragment composeMessageFragment) {
        this.fragment = composeMessageFragment;
    }

    @Override
    public void handleMessage(Message message) {
        MessageItem msgItem = (MessageItem) message.obj;
        if (msgItem != null) {
            switch (message.what) {
                case 1:
                    this.fragment.editMessageItem(msgItem);
                    this.fragment.drawBottomPanel();
                    return;
                case 2:
                    // Only attachment types 1, 2, 3 and 6 open the slideshow viewer; other types
                    // do nothing.
                    switch (msgItem.mAttachmentType) {
                        case 1:
                        case 2:
                        case 3:
                        case 6:
                            ComposeUtils.viewSlideshow(this.fragment.getActivity(), msgItem.getUri(), msgItem.slideshow, this.fragment.getRecipientDialog());
                            return;
                        default:
                            return;
                    }
                case 3:
                    // Group details (true) are requested only for an SMS in a conversation with
                    // more than one recipient; a null or single-recipient list gives false.
                    if (this.fragment.getRecipients() == null || this.fragment.getRecipients().size() <= 1 || !msgItem.isSms()) {
                        this.fragment.openMessageDetails(msgItem.messageId, msgItem.type, false);
                        return;
                    } else {
                        this.fragment.openMessageDetails(msgItem.messageId, msgItem.type, true);
                        return;
                    }
                case 4:
                    // The task is stored in contactLoader before it is executed with the item's
                    // thread id, so the fragment holds a reference to the running task.
                    this.fragment.contactLoader = new GroupSmsResendTask2(this.fragment, R.string.reloading);
                    this.fragment.contactLoader.execute(new Long[]{Long.valueOf(msgItem.threadId)});
                    return;
                case 5:
                    this.fragment.showMessageOptions(msgItem);
                    return;
                default:
                    MmsLog.warn("ComposeMessageFragment", "Unknown message: " + message.what);
                    return;
            }
        }
    }
}
