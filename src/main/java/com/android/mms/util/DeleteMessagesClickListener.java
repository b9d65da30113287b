/*
 * Dialog button handler that gathers the messages chosen for deletion and passes them to a
 * background delete task. Only the positive button acts. It merges the checked items with the
 * extra items when the check box is ticked, then starts DeleteMessagesTask with the stored
 * context, query handler, token and mode. Every other button does nothing.
 */
package com.android.mms.util;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.android.mms.ui.MessageItem;

import java.util.HashSet;

final class DeleteMessagesClickListener implements DialogInterface.OnClickListener {
    final HashSet checkedItems;
    final CheckBox checkBox;
    final HashSet extraItems;
    final Context context;
    final AsyncQueryHandler queryHandler;
    final int token;
    final boolean isMmsMode;

    DeleteMessagesClickListener(HashSet checkedItems, CheckBox checkBox, HashSet extraItems,
            Context context, AsyncQueryHandler queryHandler, int token, boolean mode) {
        this.checkedItems = checkedItems;
        this.checkBox = checkBox;
        this.extraItems = extraItems;
        this.context = context;
        this.queryHandler = queryHandler;
        this.token = token;
        this.isMmsMode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // A fresh set is built so the caller's sets are left unmodified, and the same
                // object present in both sets is passed only once.
                HashSet items = new HashSet();
                items.addAll(checkedItems);
                if (checkBox.isChecked()) {
                    items.addAll(extraItems);
                }
                // The raw set is cast into a MessageItem array, so every element of both sets must
                // be a MessageItem or toArray throws ArrayStoreException.
                MessageItem[] args = (MessageItem[]) items.toArray(new MessageItem[items.size()]);
                new DeleteMessagesTask(context, queryHandler, token, isMmsMode).execute(args);
                break;

            default:
                break;
        }
    }
}
