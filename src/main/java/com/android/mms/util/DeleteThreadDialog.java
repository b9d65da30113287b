/*
 * Shows a confirmation dialog before conversations are deleted. The message names either all
 * conversations or a count, an optional checkbox covers locked messages, and the delete, no and
 * cancel actions are each wired to a listener that receives the callback.
 */
package com.android.mms.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.mms.ui.MessageUtils;
import com.teltario.message.R;

import java.util.Collection;

public class DeleteThreadDialog {
    public DeleteThreadDialog() {
        super();
    }

    public static void show(DeleteConfirmCallback callback, Collection<Long> threadIds, boolean deleteLocked, Context context) {
        // Does nothing when callback or context is null or threadIds is empty; a null threadIds
        // means all conversations.
        if ((callback != null) && ((context != null)) && ((threadIds == null) || threadIds.size() > 0)) {
            View dialogView = View.inflate(context, R.layout.delete_thread_dialog_view, null);
            TextView messageView = ((TextView)dialogView.findViewById(R.id.message));
            if (threadIds == null) {
                messageView.setText(R.string.confirm_delete_all_conversations);
            } else {
                int threadsCount = threadIds.size();
                // The count both selects the plural form and fills its number, e.g. 3 ids give the
                // form for 3 with 3 inserted.
                messageView.setText(context.getResources().getQuantityString(R.plurals.confirm_delete_conversation, threadsCount, Integer.valueOf(threadsCount)));
            }

            // The checkbox object is handed to DeleteClickListener; when deleteLocked is false it
            // is hidden but still exists.
            CheckBox deleteLockedBox = ((CheckBox)dialogView.findViewById(R.id.delete_locked));
            if (deleteLocked) {
                deleteLockedBox.setVisibility(View.VISIBLE);
            } else {
                deleteLockedBox.setVisibility(View.GONE);
            }
            // When the activity is finishing no dialog or listener is created, so the callback
            // receives nothing from this call.
            if (!MessageUtils.isActivityFinishing(context)) {
                new AlertDialog.Builder(context).setTitle(R.string.delete).setCancelable(true).setPositiveButton(R.string.delete, new DeleteClickListener(deleteLockedBox, callback, threadIds)).setNegativeButton(R.string.no, new CancelClickListener(callback)).setOnCancelListener(new BackupCancelListener(callback)).setView(dialogView).show();
            }
        }
    }
}
