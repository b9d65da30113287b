/*
 * Saves an SMS draft in the background. It first deletes any existing draft on the thread, then
 * writes the text and subject through preSendSmsWorker, and finally updates the conversation with
 * its phone number.
 */
package com.android.mms.data;

class SaveDraftRunnable implements Runnable {
    final WorkingMessage workingMessage;
    final long threadId;
    final String text;
    final Conversation conversation;
    final String subject;

    SaveDraftRunnable(WorkingMessage message, long id, Conversation conv, String txt, String sub) {
        workingMessage = message;
        threadId = id;
        conversation = conv;
        text = txt;
        subject = sub;
    }

    @Override
    public void run() {
        // A threadId of -1 skips the delete step; the other two steps always run.
        if (threadId != -1) {
            workingMessage.deleteDraftThread(threadId);
        }
        workingMessage.preSendSmsWorker(conversation, text, subject);
        workingMessage.updateWithPhoneNumber(conversation);
    }
}
