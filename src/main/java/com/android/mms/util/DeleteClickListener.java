/*
 * On a button click, reads the checkbox state and passes the held ids with a keepLocked flag to
 * DeleteConfirmCallback.onDelete.
 */
package com.android.mms.util;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import java.util.Collection;

final class DeleteClickListener implements DialogInterface.OnClickListener {
    final CheckBox checkBox;
    final DeleteConfirmCallback action;
    final Collection ids;
    
    DeleteClickListener(CheckBox checkbox, DeleteConfirmCallback action, Collection ids) {
        this.checkBox = checkbox;
        this.action = action;
        this.ids = ids;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean cese;
        if (this.checkBox.getVisibility() != View.VISIBLE || !this.checkBox.isChecked()) {
            cese = false;
        } else {
            cese = true;
        }
        // keepLocked is the inverse of cese: a visible, checked box sends false, while a hidden or
        // unchecked box sends true.
        this.action.onDelete(this.ids, !cese);
    }
}
