/*
 * Saves a slideshow back to the stored message. It converts the slideshow to a PDU body, writes
 * that body's parts to the message URI, and then syncs the slideshow from the same body.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.net.Uri;

import com.android.mms.model.SlideshowModel;
import com.android.mms.util.AppLog;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPersister;

final class ViewMmsPreviewTask implements Runnable {
        final SlideshowModel message;
        final Activity activity;
        final Uri uri;

        ViewMmsPreviewTask(SlideshowModel msg, Activity activity, Uri data) {
            this.message = msg;
            this.activity = activity;
            this.uri = data;
        }

        @Override
        public void run() {
            // With no slideshow there is nothing to save, so the task returns at once.
            if (message == null) {
                return;
            }
            PduPersister pd = PduPersister.getPduPersister(activity);
            try{
                PduBody body = message.toPduBody();
                pd.updateParts(uri, body, null);
                // Runs only if the parts were written without an MmsException; on that exception
                // the error is logged and the slideshow is not re-synced.
                message.syncFromBody(body);
            } catch(MmsException e) {
                AppLog.error("[MessageUtils::viewMmsMessageAttachment] Unable to save " +
                        "message for preview");
            }
        }
    }
