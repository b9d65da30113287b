/*
 * Runs the pre-send step for an SMS, first removing the draft thread it came from.
 */
package com.android.mms.data;

class DraftSmsSaver implements Runnable {
    final WorkingMessagePad pad;
    final Conversation conv;
    final String sContactsEmail;
    final String sContactsNumber;
    final long threadId;

    @Override
    public void run() {
        // -1 skips the delete; any other id has its draft thread removed before preSendSmsWorker
        // runs.
        if (threadId != -1L)
            pad.deleteDraftThread(threadId);

        pad.preSendSmsWorker(conv, sContactsEmail, sContactsNumber);
        pad.updateWithPhoneNumber(conv);
    }

    DraftSmsSaver(WorkingMessagePad workingMessagePad, long origThreadId, Conversation conversation, String contactsEmail, String contactsNumber) {
        pad = workingMessagePad;
        threadId = origThreadId;
        conv = conversation;
        sContactsEmail = contactsEmail;
        sContactsNumber = contactsNumber;
    }
}
