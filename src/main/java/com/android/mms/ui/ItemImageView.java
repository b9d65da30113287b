/*
 * Shows an image attachment's thumbnail in the composer with a delete badge on its top-right
 * corner and a focus border. setModel starts an asynchronous thumbnail load from an ImageModel;
 * the callback adds padding and sets the bitmap, which leads to a new measure. onMeasure clamps
 * the drawn size between static minimum and maximum dimensions read from resources. A touch that
 * starts on the badge and ends there without leaving it calls the delete listener.
 */
package com.android.mms.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.android.mms.R;
import com.android.mms.model.ImageModel;
import com.android.mms.model.Model;
import com.android.mms.model.SlideshowModel;
import com.android.mms.util.ItemLoadedCallback;
import com.android.mms.util.ThumbnailManager;

/**
 * This class provides view of image attachment in mms.
 */
public class ItemImageView extends ImageView implements ItemView {

    /**
     * These static sizes use -1 to mean not yet read, so the first instance reads them from
     * resources and later instances reuse them.
     */
    private static int sImageThumbnailMaxWidth = -1;
    private static int sImageThumbnailMaxHeight = -1;
    private static int sImageThumbnailMinHeight = -1;
    private static int sPadding = -1;

    protected Model mContentModel = null;
    protected SlideshowModel mSlideshowModel = null;

    private static Drawable sDelDrawable = null;
    private Paint mPaint;
    private ComposerItemLayout.OnItemViewDelClickListener mDelClickListener;
    private boolean mIllegalClickArea = false;
    private boolean mFocused = false;
    
    public ItemImageView(Context context) {
        super(context);
        initItemImageView();
    }
    
    private void initItemImageView() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        
        setAdjustViewBounds(true);
        
        if (sImageThumbnailMaxHeight == -1) {
            sImageThumbnailMaxHeight = (int)getResources()
                .getDimension(R.dimen.image_thumbnail_max_height);
        }
        if (sImageThumbnailMaxWidth == -1) {
            sImageThumbnailMaxWidth = (int)getResources()
                .getDimension(R.dimen.image_thumbnail_max_width);
        }
        if (sImageThumbnailMinHeight == -1) {
            sImageThumbnailMinHeight = (int)getResources()
                .getDimension(R.dimen.image_thumbnail_min_height);
        }
        if (sDelDrawable == null) {
            sDelDrawable = getResources().getDrawable(R.drawable.btn_del_picture);
        }
        if (sPadding == -1) {
            sPadding = (int)getResources()
                    .getDimension(R.dimen.image_thumbnail_padding);
        }
        // The focus border is a 5-pixel stroke outline in the focus colour, drawn by drawFocus
        // only while the view has focus.
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(getResources().getColor(R.color.item_border_focus_color));
            mPaint.setStrokeWidth(5);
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
        // Clearing the image drops this view's hold on the thumbnail bitmap.
        setImageBitmap(null);
        mPaint = null;
        mDelClickListener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a drawable the default ImageView measuring applies. With one, the size is set
        // directly, ignoring the parent's measure specs, and padding is added on each axis.
        if (getDrawable() != null) {
            int originalW = getDrawable().getIntrinsicWidth();
            int originalH = getDrawable().getIntrinsicHeight();
            int wPadding = getPaddingLeft() + getPaddingRight();
            int hPadding = getPaddingBottom() + getPaddingTop();

            // An image too big on either axis is fitted to the maximum on its longer side, keeping
            // its aspect ratio; e.g. with a maximum height of 200, a 400x800 image measures
            // 100x200 before padding.
            if (originalH > sImageThumbnailMaxHeight
                || originalW > sImageThumbnailMaxWidth) {
                if (originalH > originalW) {
                    int tempW = (int)((float)sImageThumbnailMaxHeight * originalW / originalH);
                    setMeasuredDimension(tempW + wPadding, sImageThumbnailMaxHeight + hPadding);
                    return;

                } else {
                    int tempH = (int)((float)sImageThumbnailMaxWidth * originalH / originalW);
                    setMeasuredDimension(sImageThumbnailMaxWidth + wPadding, tempH + hPadding);
                    return;
                }
            } else if (originalW < sImageThumbnailMinHeight 
                       || originalH < sImageThumbnailMinHeight) {
                if (originalW < originalH) {
                    int tempH = (int)((float)sImageThumbnailMinHeight * originalH / originalW);
                    setMeasuredDimension(sImageThumbnailMinHeight + wPadding, tempH + hPadding);
                    return;
                    
                } else {
                    int tempW = (int)((float)sImageThumbnailMinHeight * originalW / originalH);
                    setMeasuredDimension(tempW + wPadding, sImageThumbnailMinHeight + hPadding);
                    return;
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public Model getModel() {
        return mContentModel;
    }

    public void setModel(Model model) {
        mContentModel = model;
        // Only an ImageModel starts a thumbnail load; any other model is stored without an image.
        if (model != null && model instanceof ImageModel) {
            ((ImageModel)model).loadThumbnailBitmap(mImageLoadedCallback);
        }
    }
    
    public void attachSlideshowModel(SlideshowModel slideshowModel) {
        mSlideshowModel = slideshowModel;
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sDelDrawable != null) {
            // The badge is centred on the point where the right and top padding edges meet;
            // checkValidClickArea builds the same rectangle, so both must change together.
            int delWidth = sDelDrawable.getIntrinsicWidth() / 2;
            int delHeight = sDelDrawable.getIntrinsicHeight() / 2;
            sDelDrawable.setBounds(getWidth() - getPaddingRight() - delWidth,
                                   getPaddingTop() - delHeight,
                                   getWidth() - getPaddingRight() + delWidth,
                                   getPaddingTop() + delHeight);
            sDelDrawable.draw(canvas);
        }
        if (isFocused()) {
            drawFocus(canvas);
        }
    }
    
    private void drawFocus(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, mPaint);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event requests focus, so touching the view also gives it the focus border.
        requestFocus();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: 
            // ACTION_DOWN records whether the press landed on the badge; ACTION_MOVE only clears
            // that flag once the finger leaves and never sets it back, and ACTION_UP calls the
            // delete listener if the flag still holds.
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
        // The event is always passed on, so the view's own click handling runs even when a delete
        // fires.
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
            
            // Edges count as inside; for a 40x40 badge on a 300-wide view with right and top
            // padding of 10, the hit box spans x 270 to 310 and y -10 to 30.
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
        // Drops the result if loading failed or onDispatch has already cleared the model. Padding
        // is set here, together with the bitmap.
        public void onItemLoaded(ThumbnailManager.ImageLoaded imageLoaded, Throwable exception) {
            // Make sure we're still alive
            if (exception == null && imageLoaded != null && mContentModel != null) {
                setPadding(sPadding, sPadding, sPadding, sPadding);
                setImageBitmap(imageLoaded.mBitmap);
            }
        }
    };
}
