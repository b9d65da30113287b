/*
 * Watches the recipient editor's text. It strips Annotation spans from any replaced range, and it
 * records the last comma or semicolon typed, which the tokenizer appends when it ends a token.
 */
package com.android.mms.ui;

import android.text.Annotation;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;

class RecipientTextWatcher implements TextWatcher {
    final RecipientsEditor editor;

    private Annotation demoSpans[]; 

    RecipientTextWatcher(RecipientsEditor editor) {
        this.editor = editor;
    }

    public void afterTextChanged(Editable s) {
        // remove the annotation spans of the replaced range
        if (demoSpans != null) {
            for (Annotation span : demoSpans) {
                s.removeSpan(span);
            }
        }

        demoSpans = null;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Runs before the edit, so the spans caught are the ones over the text about to be
        // replaced; afterTextChanged removes them.
        demoSpans = ((Spanned)s).getSpans(start, start + count, Annotation.class);
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only an insertion of exactly one character with nothing replaced is checked. Longer
        // pastes and deletions leave the separator as it was.
        if (before == 0 && count == 1) {
            // remember the separator the user typed last
            char c = editor.mLastSeparator;
            try {
                c = s.charAt(start);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            if (c == ',' || c == ';') {
                editor.mLastSeparator = c;
            }
        }
    }
}
