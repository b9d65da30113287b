/*
 * No-op OnClickListener: onClick accepts any button index and returns without touching the dialog.
 */
package com.android.mms.util;

import android.content.DialogInterface;

// Dialog listener that ignores every button.
final class EmptyDialogClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            default:
                break;
        }
    }
}
