package com.android.mms.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.teltario.commonui2.ResourceIds;

/**
 * Scroll view of the compose editors. With limitHeightEnabled its height is capped at maxHeight
 * (the attributes of ResourceIds.TwoIds), and its scrolling can be switched off.
 */
public class ComposeMessageEditScrollView extends ScrollView {
    protected int mMaxHeight = Integer.MAX_VALUE;
    protected boolean mLimitHeightEnabled = false;
    private boolean mScrollEnabled = true;

    public ComposeMessageEditScrollView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public ComposeMessageEditScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ComposeMessageEditScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    protected void initAttributes(Context context, AttributeSet attrs) {
        if (context != null && attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.TwoIds);
            mLimitHeightEnabled = typedArray.getBoolean(0, false);
            mMaxHeight = (int) typedArray.getDimension(1, mMaxHeight);
            typedArray.recycle();
        }
    }

    protected boolean isOverMaxHeight() {
        return mLimitHeightEnabled && getMeasuredHeight() > mMaxHeight;
    }

    public void setScrollEnabled(boolean enabled) {
        mScrollEnabled = enabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (isOverMaxHeight()) {
            setMeasuredDimension(getMeasuredWidth(), mMaxHeight);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mScrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mScrollEnabled && super.onTouchEvent(ev);
    }
}
