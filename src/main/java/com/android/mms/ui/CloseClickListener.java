/*
 * Routes a click on the dialog's close button to the fragment's onCloseRequested, which starts
 * thread deletion and then tells the host activity.
 */
package com.android.mms.ui;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final QuickReplyDialogFragment fragment;
    CloseClickListener(QuickReplyDialogFragment frag) {
        fragment = frag;
    }

    @Override
    public void onClick(View v) {
        fragment.onCloseRequested();
    }
}
