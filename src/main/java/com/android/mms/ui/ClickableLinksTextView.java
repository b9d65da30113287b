package com.android.mms.ui;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A message text whose links open on a tap. It remembers whether the last tap was on a link, so
 * that the tap does not also act on the message.
 */
public class ClickableLinksTextView extends TextView {
    private boolean mClickHandled;

    public ClickableLinksTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isClickHandled() {
        return mClickHandled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)
                && getText() instanceof Spanned) {
            int offset = getOffsetForPosition(event.getX(), event.getY());
            ClickableSpan[] links = ((Spanned) getText()).getSpans(offset, offset,
                    ClickableSpan.class);
            mClickHandled = links.length > 0;
            if (mClickHandled && action == MotionEvent.ACTION_UP) {
                links[0].onClick(this);
            }
        }
        return super.onTouchEvent(event);
    }
}
