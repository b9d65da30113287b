package com.android.mms.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * The template list of the editor. A row is dragged by its right edge (the grabber): dropped on
 * another row it moves there, dragged sideways past half the width it is removed. A copy of the
 * row follows the finger while it is dragged.
 */
public class TextTemplatesTouchListView extends ListView {
    private static final int GRABBER_WIDTH_DP = 48;

    private DropCallback mDropListener;
    private RemoveCallback mRemoveListener;
    private int mDragPosition = INVALID_POSITION;
    private BitmapDrawable mDragImage;
    private int mStartX;
    private int mTouchOffsetY;

    public TextTemplatesTouchListView(Context context) {
        super(context);
    }

    public TextTemplatesTouchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropCallback listener) {
        mDropListener = listener;
    }

    public void setRemoveListener(RemoveCallback listener) {
        mRemoveListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mDropListener != null
                && ev.getX() > getWidth() - GRABBER_WIDTH_DP * getResources().getDisplayMetrics().density) {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (position != INVALID_POSITION) {
                startDrag(position, (int) ev.getX(), (int) ev.getY());
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void startDrag(int position, int x, int y) {
        View row = getChildAt(position - getFirstVisiblePosition());
        Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new android.graphics.Canvas(bitmap));
        mDragImage = new BitmapDrawable(getResources(), bitmap);
        mDragImage.setAlpha(160);
        mDragPosition = position;
        mStartX = x;
        mTouchOffsetY = y - row.getTop();
        moveDragImage(0, row.getTop());
        getOverlay().add(mDragImage);
    }

    private void moveDragImage(int left, int top) {
        mDragImage.setBounds(left, top, left + mDragImage.getBitmap().getWidth(),
                top + mDragImage.getBitmap().getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                moveDragImage(x - mStartX, y - mTouchOffsetY);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getOverlay().remove(mDragImage);
                int from = mDragPosition;
                mDragPosition = INVALID_POSITION;
                if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                    break;
                }
                if (Math.abs(x - mStartX) > getWidth() / 2) {
                    if (mRemoveListener != null) {
                        mRemoveListener.remove(from);
                    }
                } else {
                    int to = pointToPosition(getWidth() / 2, y);
                    if (to == INVALID_POSITION) {
                        to = y < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
                    }
                    if (to != from) {
                        mDropListener.drop(from, to);
                    }
                }
                break;
        }
        return true;
    }
}
