/*
 * Line-height span that raises the ascent of each line it covers by 10 pixels, adding that much
 * space above the text.
 */
package com.android.mms.ui;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

class ExtraAscentSpan implements LineHeightSpan {
    final MessageListItem listItem;

    ExtraAscentSpan(MessageListItem item) {
        listItem=item;
    }

    @Override
    public void chooseHeight(CharSequence text, int start,
                             int end, int spanstartv, int v,
                             Paint.FontMetricsInt fm) {
        fm.ascent -= 10;
    }
}
