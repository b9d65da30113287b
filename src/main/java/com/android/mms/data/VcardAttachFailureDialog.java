/*
 * Reports that a vCard could not be added to the draft, as a Runnable that a WorkingMessage runs
 * later.
 */
package com.android.mms.data;

import android.widget.Toast;

import com.android.mms.MmsApp;
import com.android.mms.ui.MessageUtils;
import com.teltario.message.R;

class VcardAttachFailureDialog implements Runnable {
    final WorkingMessage draftController;

    VcardAttachFailureDialog(WorkingMessage this$0) {
        super();
        draftController = this$0;
    }

    @Override
    public void run() {
        String mediaName = MmsApp.getInstance().getString(R.string.attach_vcard);
        String exMSS = MmsApp.getInstance().getString(R.string.exceed_message_size_limitation, mediaName);
        String failed = MmsApp.getInstance().getString(R.string.failed_to_add_media, mediaName);
        // A finishing activity cannot show the dialog, so only the short failure toast appears,
        // without the size-limit text.
        if (draftController.mActivity.isFinishing()) {
            Toast.makeText(MmsApp.getInstance(), failed, Toast.LENGTH_SHORT).show();
        } else
            MessageUtils.showErrorDialog(draftController.mActivity, exMSS, failed);
    }
}
