/*
 * Sends the draft as MMS by building the send request from the conversation and subject, readying
 * the slideshow, and handing everything to sendMmsWorker. Afterwards the conversation is updated
 * with phone numbers.
 */
package com.android.mms.data;

import android.net.Uri;

import com.android.mms.model.SlideshowModel;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.SendReq;

class SendDraftTask implements Runnable {
    final WorkingMessage draftController;
    final Conversation conversation;
    final CharSequence subject;
    final SlideshowModel slideshow;
    final Uri uri;
    final PduPersister persister;
    final boolean saveSync;

    SendDraftTask(WorkingMessage this$0, Conversation conv, CharSequence sub, SlideshowModel slid,
            Uri uri, PduPersister persist, boolean saveSync) {
        super();
        draftController = this$0;
        conversation = conv;
        subject = sub;
        slideshow = slid;
        this.uri = uri;
        persister = persist;
        this.saveSync = saveSync;
    }

    @Override
    public void run() {
        SendReq sendReq = WorkingMessage.buildSendRequest(conversation, subject);
        // The slideshow is prepared before sendMmsWorker reads it.
        slideshow.prepareForSend();
        // The vCard and vCalendar lists are passed as the live WorkingMessage lists, not as the
        // copies that DraftMmsUpdater takes.
        draftController.sendMmsWorker(conversation, uri, persister, slideshow, sendReq, saveSync, draftController.mVCardParts, draftController.mVCalendarParts);
        draftController.updateWithPhoneNumber(conversation);
    }
}
