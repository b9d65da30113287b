/*
 * Recipient scroll view that caps its measured height, using a separate limit while the soft
 * keyboard is showing. Callers report keyboard state through setKeyboardVisible, which triggers a
 * relayout; onMeasure then asks isOverMaxHeight and clamps to whichever limit applies. The cap
 * takes effect only when height limiting is enabled through the styled attributes.
 */
package com.android.mms.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.teltario.commonui2.ResourceIds;
import com.teltario.message.R;

public class ComposeMessageRecipientScrollView extends ComposeMessageEditScrollView {

    private boolean keyboardVisible = false;
    /**
     * Integer.MAX_VALUE means no keyboard limit, and the measurement falls back to mMaxHeight.
     */
    private int keyboardMaxHeight = Integer.MAX_VALUE;


    public ComposeMessageRecipientScrollView(Context context) {

        super(context);
        initAttributes(context, null);

    }

    public ComposeMessageRecipientScrollView(Context context, AttributeSet attrs) {

        super(context, attrs);
        initAttributes(context, attrs);

    }

    public ComposeMessageRecipientScrollView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        initAttributes(context, attrs);

    }

    /**
     * Set is keyboard visible, and relayout to adapt keyboard visible.
     */
    public void setKeyboardVisible(boolean keyboardVisible) {

        if (this.keyboardVisible != keyboardVisible) {
            this.keyboardVisible = keyboardVisible;
            requestLayout();
        }

    }

    @Override
    protected void initAttributes(Context context, AttributeSet attrs) {

        if (context == null) {
            return;
        }

        if (attrs != null) {

            // Index 0 is the enable flag and index 1 the maximum height; mMaxHeight keeps its
            // current value when that attribute is absent.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.TwoIds);

            if (typedArray != null) {
                mLimitHeightEnabled = typedArray.getBoolean(0, false);
                mMaxHeight = (int) typedArray.getDimension(1, mMaxHeight);
                typedArray.recycle();
            }

        }

        keyboardMaxHeight = (int) context.getResources().getDimension(R.dimen.recipient_scroll_view_max_height_with_keyboard);

    }

    @Override
    protected boolean isOverMaxHeight() {

        boolean result = false;

        // Example: limit enabled, mMaxHeight 300, keyboardMaxHeight 150, measured 200. With the
        // keyboard hidden nothing is clamped; with it shown the height becomes 150.
        if (!keyboardVisible || keyboardMaxHeight == Integer.MAX_VALUE) {

            if (mLimitHeightEnabled && getMeasuredHeight() > mMaxHeight) {
                result = true;
            }

        } else {

            if (mLimitHeightEnabled && getMeasuredHeight() > keyboardMaxHeight) {
                result = true;
            }

        }

        return result;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (isOverMaxHeight()) {

            // Uses the same limit choice as isOverMaxHeight, so the clamp matches the test.
            if (!keyboardVisible || keyboardMaxHeight == Integer.MAX_VALUE) {
                setMeasuredDimension(getMeasuredWidth(), mMaxHeight);
            } else {
                setMeasuredDimension(getMeasuredWidth(), keyboardMaxHeight);
            }

        }

    }

}
