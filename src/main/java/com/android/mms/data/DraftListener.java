/*
 * Callbacks a draft uses to report attachment, sending, type, recipient and size changes, and
 * saves or discards.
 */
package com.android.mms.data;

public interface DraftListener {
    void onAttachmentStateChanged(boolean attachmentState);
    void onSendingStateChanged(boolean sendingState);
    void onMessageTypeChanged(int messageType);
    void onDraftSaved();
    void onDraftDiscarded();
    void onRecipientsChanged();
    void onSizeChanged(int oldSize, int newSize);
}
