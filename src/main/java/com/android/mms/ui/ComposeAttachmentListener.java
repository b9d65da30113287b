package com.android.mms.ui;

import android.content.ContentUris;
import android.net.Uri;

import com.android.mms.util.MmsLog;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.PduPersister;
import com.teltario.message.R;

/**
 * Takes a picture that was shrunk to fit the message: it is stored as a part of the MMS draft and
 * attached to the page it was picked for. A null part means it could not be shrunk.
 */
class ComposeAttachmentListener implements PartActionListener {
    final ComposeMessageFragment fragment;

    ComposeAttachmentListener(ComposeMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPartAction(PduPart part, boolean append, int page) {
        if (part == null) {
            fragment.handleAddAttachmentError(-4, 1, true);
            return;
        }
        try {
            Uri messageUri = fragment.workingMessage.saveAsMms(true);
            Uri dataUri = PduPersister.getPduPersister(fragment.getActivity()).persistPart(part,
                    ContentUris.parseId(messageUri), null);
            MessageUtils.handleAttachmentResult(fragment.getActivity(),
                    fragment.workingMessage.setAttachmentAt(1, dataUri, append, page), R.string.type_picture);
        } catch (MmsException e) {
            MmsLog.e("ComposeMessageFragment", "cannot save resized image", e);
            fragment.handleAddAttachmentError(-1, 1, false);
        }
    }
}
