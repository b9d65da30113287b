/*
 * Orders chip spans by their start offset in the given text. A span no longer in the text starts
 * at -1 and therefore sorts first.
 */
package com.android.mms.chips;

import android.text.Spannable;

import java.util.Comparator;

class SpanStartComparator
        implements Comparator {
    final RecipientEditText view;

    final Spannable text;

    SpanStartComparator(RecipientEditText _view, Spannable _text) {
        view = _view;
        text = _text;
    }

    public int compareBySpanStart(ChipSpan chip1, ChipSpan chip2) {
        int start = text.getSpanStart(chip1);
        int end = text.getSpanStart(chip2);

        // Uses explicit comparisons instead of returning a difference, giving -1, 0 or 1.
        if (start < end) {
            return -1;
        } else if (start > end) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        // Both elements must be ChipSpan, or the casts throw ClassCastException.
        return compareBySpanStart((ChipSpan) obj1, (ChipSpan) obj2);
    }
}
