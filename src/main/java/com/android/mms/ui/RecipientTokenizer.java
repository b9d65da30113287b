/*
 * Splits recipient text into tokens separated by commas or semicolons for the auto-complete
 * editor. findTokenStart and findTokenEnd bound the token around the cursor. terminateToken closes
 * a chosen entry with the editor's last separator. getRecipientNumbers walks the whole text and
 * turns each token into a number through RecipientsEditor.
 */
package com.android.mms.ui;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

class RecipientTokenizer implements MultiAutoCompleteTextView.Tokenizer {
    final RecipientsEditor editor;

    RecipientTokenizer(RecipientsEditor editor) {
        this.editor = editor;
    }

    public int findTokenStart(CharSequence text, int cursor) {
        int i = cursor;

        // if we're on a separator, start looking for the separator before as the
        // beginning.
        if (i > 0 && ((text.charAt(i - 1) == ',') || (text.charAt(i - 1) == ';'))) {
            i--;
        }
        while (i > 0 && text.charAt(i - 1) != ',' && text.charAt(i - 1) != ';') {
            i--;
        }

        // skip the spaces after the separator
        while (i < cursor && text.charAt(i) == ' ') {
            i++;
        }

        return i;
    }

    public int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        int len = text.length();

        while (i < len) {
            if ((text.charAt(i) == ',') || (text.charAt(i) == ';')) {
                return i;
            } else
                i++;
        }

        return len;
    }

    /**
     * Trailing spaces are ignored when checking for an existing separator, so "bob, " comes back
     * unchanged.
     */
    public CharSequence terminateToken(CharSequence text) {
        int i = text.length();
        while (i > 0) {
            if (text.charAt(i - 1) == ' ') {
                i--;
            } else break;
        }

        if (i > 0 && ((text.charAt(i - 1) == ',') || (text.charAt(i - 1) == ';'))) {
            return text;
        } else {
            String separator = editor.mLastSeparator + " ";
            // Spans are copied onto the new string so that any annotations on the token survive
            // the added separator.
            if (text instanceof Spanned) {
                SpannableString sp = new SpannableString(text + separator);
                TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
                        Object.class, sp, 0);
                return sp;
            } else {
                return text + separator;
            }
        }
    }

    public List<String> getRecipientNumbers() {
        Spanned text = editor.getText();
        int end = text.length();

        List<String> list = new ArrayList<String>();
        int start = 0;

        // The loop runs up to and including end, so a last token with no trailing separator is
        // still collected. Example: "a, b" yields the token 0..1, then skips ", " and yields 3..4.
        for (int i = 0; i < end + 1; ) {
            char c;

            if ((i == end) || (((c = text.charAt(i)) == ',') || (c == ';'))) {
                if (i > start) {
                    int tokenEnd = i;

                    list.add(RecipientsEditor.getNumberAt(text, start, i, editor.getContext()));

                    int next = RecipientsEditor.getTokenEnd(text, start, tokenEnd,
                            editor.getContext());
                    // When getTokenEnd reports an end past the separator found, scanning jumps
                    // there so the range is not split again. The i++ below then steps past that
                    // end.
                    if (next > tokenEnd) {
                        i = next;
                    }
                }
                i++;
                while ((i < end) && (text.charAt(i) == ' ')) {
                    i++;
                }
                start = i;
            } else {
                i++;
            }
        }
        return list;
    }
}
