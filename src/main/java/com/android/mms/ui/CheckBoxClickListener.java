/*
 * On every click, passes the check box's current checked state to the delete-confirm listener's
 * resend flag, so the flag follows the box after each toggle.
 */
package com.android.mms.ui;

import android.view.View;
import android.widget.CheckBox;

final class CheckBoxClickListener implements View.OnClickListener {
    final ConfirmDeleteListener callback;
    final CheckBox checkBox;

    CheckBoxClickListener(
            final ConfirmDeleteListener confirmDeleteListener,
            final CheckBox checkboxHold) {
        this.callback = confirmDeleteListener;
        this.checkBox = checkboxHold;
    }

    @Override
    public void onClick(final View v) {
        callback.setResendFlag(checkBox.isChecked());
    }
}
