/*
 * Custom view that draws a video thumbnail scaled by screen density, with a centered play icon, a
 * cancel icon in the top-right corner, and a stroke border while focused. setModel registers an
 * ImageLoadCallback2 on a VideoModel. When the thumbnail arrives, that callback sets padding,
 * bitmapRef and mPaint and requests layout, so onMeasure and onDraw switch from default behavior
 * to sizing and drawing the bitmap. A touch that goes down on the cancel icon and stays on it
 * invokes the CancelListener on release. recycle drops the model link and the drawing resources.
 */
package com.android.mms.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.android.mms.model.MediaModel2;
import com.android.mms.model.SlideshowModel;
import com.android.mms.model.VideoModel;
import com.android.mms.util.BitmapHolder;
import com.android.mms.util.ResultCallback;
import com.teltario.message.R;

import java.lang.ref.SoftReference;

/**
 * A view showing a video thumbnail with a play icon and a remove button.
 */
public class VideoItemView extends View implements ReleasableView {

    /**
     * Shared by all instances. A value of -1 means not loaded yet, so initView reads the dimension
     * once.
     */
    static int cancelPadding = -1;

    protected MediaModel2 model = null;
    protected SlideshowModel modelList = null;

    /**
     * One drawable per instance, with its own bounds. recycle clears it for this view only, and
     * initView loads it when a view is built.
     */
    private Drawable cancelIcon;

    /**
     * Starts at 1, and onMeasure replaces it with the display density while it is 1 or less.
     */
    protected float mDensity = 1;

    /**
     * The bitmap may be collected at any time, so each use checks get() for null and falls back to
     * default measuring with no thumbnail drawn.
     */
    protected SoftReference<Bitmap> bitmapRef = null;

    protected Paint mPaint = null;
    private CancelListener cancelListener;
    /**
     * True while a touch that began on the cancel icon has stayed on it.
     */
    private boolean pressed = false;
    private Paint focusPaint;

    /**
     * Set on a configuration change while focused; the next onLayout restores focus once and
     * clears it.
     */
    private boolean focusPending = false;
    
	/**
	 * Created per instance and handed to a VideoModel in setModel.
	 */
	private ResultCallback<BitmapHolder> mImageLoadedCallback = new ImageLoadCallback2(this);

    public VideoItemView(Context context) {
        super(context);
        initView();
    }

    private void drawFocusBorder(Canvas canvas) {
        int width = getWidth();
        final int height = getHeight();
        int focusGap = 0;
        // With focusGap 0, the border runs from the top-left corner to width-1, height-1.
        canvas.drawRect(focusGap, focusGap, width - 1, height - 1, focusPaint);
    }

    private boolean isOnCancelButton(MotionEvent event) {
        if (cancelIcon != null) {
            float x = event.getX();
            float y = event.getY();
            // These bounds come from the last onDraw that drew the thumbnail.
            Rect bounds = cancelIcon.getBounds();
            if (x >= bounds.left && x <= bounds.right & y >= bounds.top
                    && y <= bounds.bottom) {
                return true;
            }
        }

        return false;
    }

    /**
     * cancelIcon and focusPaint belong to each instance, cancelPadding is static; each is loaded
     * only while unset.
     */
    private void initView() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        if (cancelIcon == null) {
            cancelIcon = getResources().getDrawable(R.drawable.asus_phone_message_cancel_btn);
        }
        if (cancelPadding == -1) {
            cancelPadding = (int) getResources().getDimension(R.dimen.asus_composer_edit_content_image_padding);
        }
        if (focusPaint == null) {
            focusPaint = new Paint();
            focusPaint.setStyle(Paint.Style.STROKE);
            focusPaint.setColor(getResources().getColor(
                    R.color.asus_textcolor_compose_message_edit_focus_color));
            // The border stroke is 5 pixels wide.
            focusPaint.setStrokeWidth(5);
        }
    }

    public void setCancelListener(CancelListener listener) {
        cancelListener = listener;
    }

    @Override
    public void setModelList(SlideshowModel model) {
        modelList = model;
    }
    
    @Override
    public MediaModel2 getModel() {
    	return model;
    }
    
    /**
     * Recycles resources allocated by this view.
     */
    @Override
	public void recycle() {
    	// Requires model to be set. The model's back link to this view is cleared before the field
    	// is dropped.
    	model.setView(null);
    	this.model = null;
    	this.modelList = null;
    	this.mPaint = null;
    	this.bitmapRef = null;
    	// Afterwards, no cancel icon is drawn and touches never hit it, since initView runs only
    	// from the constructor.
    	cancelIcon = null;
    	this.cancelListener = null;
        this.focusPaint = null;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Remembers focus so the next onLayout can request it again.
        focusPending = hasFocus();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing but the focus border is drawn until a thumbnail is loaded.
        if (bitmapRef != null && bitmapRef.get() != null) {
            int paddingLeft = getPaddingLeft();
            int paddingTop = getPaddingTop();
            int width = bitmapRef.get().getWidth();
            int height = bitmapRef.get().getHeight();
            Rect src = new Rect(0, 0, width, height);
            // The destination is scaled by mDensity. An 80x60 bitmap at density 2 with padding 8
            // gives (8,8)-(168,128).
            Rect dst = new Rect(paddingLeft, paddingTop, paddingLeft
                    + (int) (width * mDensity), paddingTop
                    + (int) (height * mDensity));

            canvas.drawBitmap(bitmapRef.get(), src, dst, mPaint);

    		// The play icon is decoded from a drawable on every draw and centered over the scaled
    		// thumbnail. With the numbers above, a 40x40 icon lands at left 8+80-20=68 and top
    		// 8+60-20=48.
    		SoftReference<Bitmap> bRef = new SoftReference<Bitmap>(
    				ComposeUtils.getBitmapFromDrawable(getResources()
    						.getDrawable(
    								R.drawable.asus_message_play_default)));
    		canvas.drawBitmap(bRef.get(), paddingLeft
    				+ (int) (width * mDensity) / 2 - bRef.get().getWidth() / 2,
    				paddingTop + (int) (height * mDensity) / 2
    						- bRef.get().getHeight() / 2, mPaint);
            if (cancelIcon != null) {
                int w1 = cancelIcon.getIntrinsicWidth();
                int h1 = cancelIcon.getIntrinsicHeight();
                // The icon sits flush against the right padding at the top padding, and these
                // bounds are what isOnCancelButton tests.
                cancelIcon.setBounds(getWidth() - getPaddingRight() - w1,
                        getPaddingTop(), getWidth() - getPaddingRight(),
                        getPaddingTop() + h1);
                cancelIcon.draw(canvas);
            }
        }
        if (isFocused()) {
            drawFocusBorder(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Focus is requested only if it was pending and has since been lost.
        if (focusPending && !hasFocus()) {
            requestFocus();
        }
        focusPending = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (this.bitmapRef != null && this.bitmapRef.get() != null) {
            // A 100x50 bitmap at density 1.5 with padding 4 on each side measures 150+8=158 by
            // 75+8=83.
            if (mDensity <= 1) {
                mDensity = getContext().getResources().getDisplayMetrics().density;
            }
            int width = (int) (bitmapRef.get().getWidth() * mDensity)
                    + getPaddingLeft()
                    + getPaddingRight();
            int height = (int) (bitmapRef.get().getHeight() * mDensity)
                    + getPaddingTop()
                    + getPaddingBottom();
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch takes focus first.
        requestFocus();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A press counts only if it starts inside the cancel icon's bounds.
            pressed = isOnCancelButton(event);
            break;

        case MotionEvent.ACTION_UP:
            // Fires on release only if no move left the icon, because ACTION_MOVE clears pressed
            // once the touch leaves.
            if (pressed && cancelListener != null) {
                cancelListener.onCancel();
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if (pressed) {
                // Once pressed turns false, it stays false for the rest of the gesture.
                pressed = isOnCancelButton(event);
            }
            break;
        }
        // The event is still passed to View for its default handling.
        return super.onTouchEvent(event);
    }
    
    @Override
    public void setModel(MediaModel2 model) {
    	this.model  = model;
    	// Only video models get the load callback; other models are just stored.
    	if (model != null
    			&& model instanceof VideoModel) {
    		((VideoModel)model).setImageLoadedCallback(mImageLoadedCallback);
    	}
    }


}
