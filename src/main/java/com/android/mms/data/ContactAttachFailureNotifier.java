/*
 * Reports that a contact could not be added to the draft, either as a vCard or as a contact
 * shortcut, as a Runnable that a WorkingMessage runs later.
 */
package com.android.mms.data;

import android.widget.Toast;

import com.android.mms.MmsApp;
import com.android.mms.ui.MessageUtils;
import com.teltario.message.R;

class ContactAttachFailureNotifier implements Runnable {
    final WorkingMessage draftController;
    final boolean isVcard;

    ContactAttachFailureNotifier(WorkingMessage this$0, boolean isVcard) {
        super();
        draftController = this$0;
        this.isVcard = isVcard;
    }

    @Override
    public void run() {
        String mediaName;
        // isVcard only picks the media name, and both branches feed the same size-limit and
        // failure strings.
        if (isVcard) {
            mediaName = MmsApp.getInstance().getString(R.string.attach_vcard);
        } else {
            mediaName = MmsApp.getInstance().getString(R.string.shortcutContact);
        }
        String exMSS = MmsApp.getInstance().getString(R.string.exceed_message_size_limitation, mediaName);
        String failed = MmsApp.getInstance().getString(R.string.failed_to_add_media, mediaName);
        // While the activity is finishing, only the short toast appears, because a dialog needs a
        // live activity window.
        if (draftController.mActivity.isFinishing()) {
            Toast.makeText(MmsApp.getInstance(), failed, Toast.LENGTH_SHORT).show();
        } else
            MessageUtils.showErrorDialog(draftController.mActivity, exMSS, failed);
    }
}
