/*
 * Reports a vCard that cannot be attached, as a Runnable built with the contacts that were being
 * added.
 */
package com.android.mms.data;

import android.widget.Toast;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.ui.MessageUtils;
import com.teltario.message.R;

class TooManyContactsNotifier implements Runnable {
    final WorkingMessage draftController;
    final String[] contacts;

    TooManyContactsNotifier(WorkingMessage this$0, String[] contacts) {
        super();
        draftController = this$0;
        this.contacts = contacts;
    }

    @Override
    public void run() {
        String mediaName = MmsApp.getInstance().getString(R.string.attach_vcard);
        String exMSS = MmsApp.getInstance().getString(R.string.exceed_message_size_limitation, mediaName);
        String failed = MmsApp.getInstance().getString(R.string.failed_to_add_media, mediaName);
        // The branches show different messages. A finishing activity gets a long toast with the
        // contact count and the configured vCard recipient maximum, for example 12 and 10. A live
        // activity gets the size-limit dialog, which does not show the count.
        if (draftController.mActivity.isFinishing()) {
            Toast.makeText(MmsApp.getInstance(), MmsApp.getInstance().getString(
                            R.string.too_many_contacts,
                            contacts.length,
                            MmsConfig.getMaxVcardRecipients()),
                    Toast.LENGTH_LONG).show();
        } else
            MessageUtils.showErrorDialog(draftController.mActivity, exMSS, failed);
    }
}
