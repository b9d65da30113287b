/*
 * Input filter on the recipients editor that blocks new text once the recipient grid has reached
 * the configured limit, showing a toast instead. Returning null keeps the input as typed;
 * returning "" drops it.
 */
package com.android.mms.ui;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.teltario.message.R;

class RecipientLimitFilter implements InputFilter {
    final ComposeMessageActivity activity;

    RecipientLimitFilter(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Deletions (an empty source), text equal to what is already there, and the unlimited flag
        // all pass straight through.
        if (dest.toString().equals(source.toString()) || source.length() < 1 || MessageUtils.sUnlimitedRecipients) {
            return null;
        }
        // Recipients are counted as child views of the grid; with a limit of 20 and 20 children,
        // input is blocked and the message is formatted with 21 and 20.
        int recipientCount = activity.recipientsGrid.getChildCount();
        int recipientLimit = MmsConfig.getRecipientLimit();
        if (recipientCount < recipientLimit) {
            return null;
        }
        String message = MmsApp.getInstance().getResources().getString(R.string.too_many_recipients, recipientLimit + 1, recipientLimit);
        // One toast is kept on the editor and given new text, so repeated blocked input updates
        // that toast instead of creating new ones.
        if (activity.recipientsEditor.getLimitToast() != null) {
            activity.recipientsEditor.getLimitToast().setText(message);
        } else {
            activity.recipientsEditor.setLimitToast(Toast.makeText(MmsApp.getInstance(), message, Toast.LENGTH_LONG));
        }
        if (activity.recipientsEditor.getLimitToast() != null) {
            activity.recipientsEditor.getLimitToast().show();
        }
        return "";
    }
}
