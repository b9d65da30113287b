/*
 * Dialog button handler that closes the dialog only for the positive button; any other button does
 * nothing here.
 */
package com.android.mms.ui;

import android.content.DialogInterface;

final class OkDismissListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
             if (which == DialogInterface.BUTTON_POSITIVE) {
                 dialog.dismiss();
             }
        }
    }
