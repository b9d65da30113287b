/*
 * Limits the signature edit box to one less than the configured maximum size. When an edit pushes
 * the text past that, the excess is cut from the newly inserted characters, the text is rewritten,
 * the cursor is placed after the kept part, and a warning toast is shown.
 */
package com.android.mms.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.teltario.message.R;

class SignatureTextWatcher implements TextWatcher {
    final MessagingPreferenceActivity activity;
    private CharSequence lastText;
    private int maxLength;

    SignatureTextWatcher(MessagingPreferenceActivity activity) {
        this.activity = activity;
        maxLength = activity.getResources().getInteger(R.integer.asus_signature_max_size);
    }

    @Override
    public void beforeTextChanged(CharSequence str, int start, int len, int after) {
        // Keeps the text from before the edit, to be restored when trimming the new input is
        // impossible.
        lastText = str;
    }

    @Override
    public void onTextChanged(CharSequence str, int start, int before, int count) {
        // The limit is maxLength - 1 characters. With maxLength 10, a 12-character result gives
        // offset 12 - 9 = 3.
        if (str.length() > maxLength - 1) {
            int offset = str.length() - (maxLength - 1);
            try {
                CharSequence text_before = str.subSequence(0,start);
                // Keeps only the first count - offset inserted characters. A 5-character paste at
                // start 4 with offset 3 keeps 2, and the cursor lands at 6.
                CharSequence text_insert = str.subSequence(start, start + count - offset);
                CharSequence text_after = str.subSequence(start + count, str.length());
                String final_string = text_before.toString() + text_insert.toString() + text_after.toString();
                // setText calls this watcher again, but the new length equals the limit, so that
                // call changes nothing.
                activity.signatureEditTextPref.getEditText().setText(final_string);
                activity.signatureEditTextPref.getEditText().setSelection(start + count - offset);
            } catch (IndexOutOfBoundsException e) {
                activity.signatureEditTextPref.getEditText().setText(lastText);
                activity.signatureEditTextPref.getEditText().setSelection(start);
            }
            activity.toast.setText(R.string.signature_maximum_warning);
            activity.toast.show();
        }
    }

    @Override
    public void afterTextChanged(Editable str) {
    }
}
