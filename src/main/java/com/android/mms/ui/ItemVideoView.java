/*
 * Draws a video attachment's thumbnail in the composer as a plain View, scaled by screen density,
 * with a play icon in its centre and a delete badge on its top-right corner. setModel starts an
 * asynchronous thumbnail load from a VideoModel; the callback stores the bitmap behind a
 * SoftReference and requests layout, so onMeasure and onDraw can size and paint it. While the
 * bitmap is absent or reclaimed, the view measures as a plain View and draws only its focus
 * border. mFocused carries focus across a configuration change into the next layout.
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
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.android.mms.R;
import com.android.mms.model.Model;
import com.android.mms.model.SlideshowModel;
import com.android.mms.model.VideoModel;
import com.android.mms.util.ItemLoadedCallback;
import com.android.mms.util.ThumbnailManager;

import java.lang.ref.SoftReference;

/**
 * This class provides view of video attachment in mms.
 */
public class ItemVideoView extends View implements ItemView {

    private static Drawable sDelDrawable = null;
    private static int sPadding = -1;

    protected Model mContentModel = null;
    protected SlideshowModel mSlideshowModel = null;
    /**
     * Starts at 1.0 and is replaced by the display density when a bitmap is measured while it is
     * still 1.0 or below.
     */
    protected float mDensity = 1.0f;
    /**
     * A SoftReference lets the thumbnail be reclaimed under memory pressure, so each use first
     * checks get() for null.
     */
    protected SoftReference<Bitmap> mBitmap = null;
    protected Paint mPaint = null;
    
    private Paint mFocusPaint;
    private ComposerItemLayout.OnItemViewDelClickListener mDelClickListener;
    private boolean mIllegalClickArea = false;
    private boolean mFocused = false;
    
    public ItemVideoView(Context context) {
        super(context);
        initItemVideoView();
    }
    
    private void initItemVideoView() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        
        if (sDelDrawable == null) {
            sDelDrawable = getResources().getDrawable(R.drawable.btn_del_picture);
        }
        if (sPadding == -1) {
            sPadding = (int)getResources()
                    .getDimension(R.dimen.image_thumbnail_padding);
        }
        if (mFocusPaint == null) {
            mFocusPaint = new Paint();
            mFocusPaint.setStyle(Paint.Style.STROKE);
            mFocusPaint.setColor(getResources().getColor(R.color.item_border_focus_color));
            mFocusPaint.setStrokeWidth(5);
        }
    }

    /**
     * Requires a model to have been set. sDelDrawable is static and shared by every instance, so
     * it is kept.
     */
    public void onDispatch() {
        mContentModel.setParentView(null);
        mContentModel = null;
        mSlideshowModel = null;
        mPaint = null;
        // With the reference gone, the next measure falls back to the View default.
        mBitmap = null;
        mDelClickListener = null;
        mFocusPaint = null;
    }

    public Model getModel() {
        return mContentModel;
    }

    public void setModel(Model model) {
        mContentModel = model;
        if (model != null && model instanceof VideoModel) {
            ((VideoModel)model).loadThumbnailBitmap(mImageLoadedCallback);
        }
    }

    public void attachSlideshowModel(SlideshowModel slideshowModel) {
        mSlideshowModel = slideshowModel;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (mBitmap != null && mBitmap.get() != null) {
            if (mDensity <= 1.0f) {
                DisplayMetrics dm = getContext().getResources().getDisplayMetrics(); 
                mDensity = dm.density; 
            }
            // Width and height are the bitmap size times density plus padding; e.g. a 120x90
            // thumbnail at density 2.0 with padding 8 on every side measures 256x196.
            int width = (int)(mBitmap.get().getWidth() * mDensity) + getPaddingLeft();
            setMeasuredDimension(width + getPaddingRight(), 
                    (int)(mBitmap.get().getHeight() * mDensity) + getPaddingTop() + getPaddingBottom());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null && mBitmap.get() != null) {
            int left = getPaddingLeft();
            int top = getPaddingTop();
            int mBitmapWidth = mBitmap.get().getWidth();
            int mBitmapHeight = mBitmap.get().getHeight();
            // The whole bitmap is drawn into a rectangle scaled by the same density as onMeasure,
            // starting at the padding offset, so it fills the measured content area.
            Rect src = new Rect(0, 0, mBitmapWidth,
                    mBitmapHeight);
            Rect dst = new Rect(left, top, (int) (mBitmapWidth * mDensity)
                    + left, (int) (mBitmapHeight * mDensity) + top);
            canvas.drawBitmap(mBitmap.get(), src, dst, mPaint);
            // The play icon is converted from its drawable on every draw and centred on the scaled
            // thumbnail: its top-left is the thumbnail centre minus half the icon's size.
            SoftReference<Bitmap> srPlayButton = new SoftReference<Bitmap>(MessageUtils.getBitmapFromDrawable(getResources().getDrawable(R.drawable.attachment_video)));
            canvas.drawBitmap(srPlayButton.get(),
                    (left + (int)(mBitmapWidth * mDensity) / 2) - srPlayButton.get().getWidth()/2, 
                    (top + (int)(mBitmapHeight * mDensity) / 2) - srPlayButton.get().getHeight()/2, mPaint);

            // The delete badge is drawn only when a thumbnail exists, though checkValidClickArea
            // accepts touches on the same rectangle either way.
            if (sDelDrawable != null) {
                int delWidth = sDelDrawable.getIntrinsicWidth() / 2;
                int delHeight = sDelDrawable.getIntrinsicHeight() / 2;
                sDelDrawable.setBounds(getWidth() - getPaddingRight() - delWidth,
                        getPaddingTop() - delHeight,
                        getWidth() - getPaddingRight() + delWidth,
                        getPaddingTop() + delHeight);
                sDelDrawable.draw(canvas);
            }
        }
        if (isFocused()) {
            drawFocus(canvas);
        }
    }
    
    private void drawFocus(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, mFocusPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch requests focus. ACTION_DOWN records whether it hit the badge, ACTION_MOVE
        // clears that flag once the finger leaves and cannot restore it, and ACTION_UP calls the
        // delete listener while it holds.
        requestFocus();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: 
            mIllegalClickArea = checkValidClickArea(event);
            break;
        case MotionEvent.ACTION_UP:
            if (mIllegalClickArea && mDelClickListener != null) {
                mDelClickListener.onDelClick();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (mIllegalClickArea) {
                mIllegalClickArea = checkValidClickArea(event);
            }
            break;

        default:
            break;
        }
        return super.onTouchEvent(event);
    }
    
    private boolean checkValidClickArea(MotionEvent e) {
        if (sDelDrawable != null) {
            float x = e.getX();
            float y = e.getY();
            int delWidth = sDelDrawable.getIntrinsicWidth() / 2;
            int delHeight = sDelDrawable.getIntrinsicHeight() / 2;
            Rect r = new Rect(getWidth() - getPaddingRight() - delWidth, getPaddingTop() - delHeight,
                    getWidth() - getPaddingRight() + delWidth, getPaddingTop() + delHeight);
            
            // The hit rectangle matches the badge bounds set in onDraw, edges included, so a
            // change to one must be made to the other.
            if (x >= r.left && x <= r.right & y >= r.top & y <= r.bottom) {
                return true;
            }
        }
        return false;
    }
    
    public void setOnItemViewDelClickListener(
            ComposerItemLayout.OnItemViewDelClickListener l) {
        mDelClickListener = l;
    }

    private ItemLoadedCallback<ThumbnailManager.ImageLoaded> mImageLoadedCallback 
               = new ItemLoadedCallback<ThumbnailManager.ImageLoaded>() {
        // Ignores failures and results that arrive after onDispatch has cleared the model.
        // requestLayout is needed because the measured size depends on the new bitmap.
        public void onItemLoaded(ThumbnailManager.ImageLoaded imageLoaded, Throwable exception) {
            // Make sure we're still alive
            if (exception == null && imageLoaded != null && mContentModel != null) {
                setPadding(sPadding, sPadding, sPadding, sPadding);
                mBitmap = new SoftReference<Bitmap>(imageLoaded.mBitmap);
                mPaint = new Paint();
                requestLayout();
            }
        }
    };
    
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Remembers whether the view had focus before the configuration change, so the next
        // onLayout can request it again if it was lost.
        mFocused = hasFocus();
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top,
            int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Focus is restored at most once: the flag is cleared after every layout, so only the
        // first layout after a configuration change acts on it.
        if (mFocused && !hasFocus()) {
            requestFocus();
        }
        mFocused = false;
    }
}
