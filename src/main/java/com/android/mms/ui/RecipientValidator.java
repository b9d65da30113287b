/*
 * Accepts every recipient string, and fixText returns its input unchanged, so auto-complete never
 * rewrites entries.
 */
package com.android.mms.ui;

import android.widget.AutoCompleteTextView;

class RecipientValidator implements AutoCompleteTextView.Validator {
    final RecipientsEditor editor;

    RecipientValidator(RecipientsEditor editor) {
        this.editor = editor;
    }

    public boolean isValid(CharSequence text) {
        return true;
    }

    public CharSequence fixText(CharSequence invalidText) {
        return invalidText;
    }
}
