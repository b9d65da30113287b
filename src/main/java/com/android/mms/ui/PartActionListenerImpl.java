package com.android.mms.ui;

import android.content.ContentUris;
import android.net.Uri;

import com.android.mms.util.MmsLog;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.PduPersister;
import com.teltario.message.R;

/**
 * Receives an image shrunk to fit the message and attaches it at the given page; a failed resize
 * comes as a null part.
 */
class PartActionListenerImpl implements PartActionListener {
    final ComposeMessageActivity activity;

    PartActionListenerImpl(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPartAction(PduPart part, boolean append, int page) {
        if (part == null) {
            activity.handleAddAttachmentError(-4, 1, true);
            return;
        }
        try {
            Uri messageUri = activity.mWorkingMessage.saveAsMms(true);
            Uri dataUri = PduPersister.getPduPersister(activity).persistPart(part,
                    ContentUris.parseId(messageUri), null);
            MessageUtils.handleAttachmentResult(activity,
                    activity.mWorkingMessage.setAttachmentAt(1, dataUri, append, page), R.string.type_picture);
        } catch (MmsException e) {
            MmsLog.e("ComposeMessageActivity", "cannot save resized image", e);
            activity.handleAddAttachmentError(-1, 1, false);
        }
    }
}
