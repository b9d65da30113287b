/*
 * Click handler that passes the checkbox's checked state to DeleteConfirmListener.setLocked on
 * every click, after the click has toggled the box.
 */
package com.android.mms.ui;

import android.view.View;
import android.widget.CheckBox;

final class CheckBoxClickListener2 implements View.OnClickListener {
    final DeleteConfirmListener holder;
    final CheckBox checkBox;

    CheckBoxClickListener2(DeleteConfirmListener holder, CheckBox box) {
        this.holder = holder;
        checkBox = box;
    }

    @Override
    public void onClick(View v) {
        holder.setLocked(checkBox.isChecked());
    }
}
