/*
 * Sends touches on the body text view to the list item's gesture detector after moving focus to
 * the message block. A cancel that arrives while text is selected is turned into an up event
 * first.
 */
package com.android.mms.ui;

import android.view.MotionEvent;
import android.view.View;

class BodyTextTouchListener implements View.OnTouchListener {
    final ClickableLinksTextView textView;
    final MessageListItem listItem;

    BodyTextTouchListener(MessageListItem item, ClickableLinksTextView view) {
        listItem=item;
        textView=view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Boolean hasTextSelected = Boolean.valueOf(textView.getSelectionEnd() - textView.getSelectionStart() > 0);
        // Action 3 is MotionEvent.ACTION_CANCEL and 1 is ACTION_UP, so with a non-empty selection
        // the detector sees the gesture end as a release.
        if (event.getAction() == 3 && hasTextSelected.booleanValue()) {
            event.setAction(1);
        }
        listItem.mMessageBlock.requestFocus();
        return listItem.mGestureDetector.onTouchEvent(event);
    }
}
