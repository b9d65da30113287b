package com.android.mms.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.QuickContactBadge;

/**
 * The sender's picture beside a message; MessageListItem sets its round picture and what a tap
 * opens.
 */
public class MessageQuickContactBadge extends QuickContactBadge {
    public MessageQuickContactBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
