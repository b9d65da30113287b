/*
 * Saves or sends an MMS through the pad on a background thread from values captured at
 * construction.
 */
package com.android.mms.data;

import android.net.Uri;

import com.android.mms.model.SlideshowModel;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.SendReq;

class DraftMmsSaver implements Runnable {
    final WorkingMessagePad pad;
    final Conversation conv;
    final boolean isStopping;
    final PduPersister persister;
    final SlideshowModel slideshow;
    final Uri uri;
    final CharSequence subject;

    @Override
    public void run() {
        // The send request is built from the captured subject, not from the pad's current one.
        SendReq sendReq = WorkingMessage.buildSendRequest(conv, subject);
        // The slideshow is prepared before sendMmsWorker receives it.
        slideshow.prepareForSend();
        // The pad's vCard and vCalendar lists are passed directly, not as copies; the phone-number
        // update runs only after the worker returns.
        pad.sendMmsWorker(conv, uri, persister, slideshow, sendReq, isStopping, pad.mVCardParts, pad.mVCalendarParts);
        pad.updateWithPhoneNumber(conv);
    }

    DraftMmsSaver(WorkingMessagePad workingMessagePad, Conversation conversation, CharSequence subjectText, SlideshowModel slideshowModel, Uri mmsUri, PduPersister pduPersister, boolean stopSaving) {
        pad = workingMessagePad;
        conv = conversation;
        subject = subjectText;
        slideshow = slideshowModel;
        uri = mmsUri;
        persister = pduPersister;
        isStopping = stopSaving;
    }
}
