package com.android.mms.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of a conversation's messages; it tells its listener when its size changes, as when
 * the keyboard comes up.
 */
public class MessageListView extends ListView {
    private SizeChangedListener mSizeChangedListener;

    public MessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSizeChangeListener(SizeChangedListener listener) {
        mSizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mSizeChangedListener != null) {
            mSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
