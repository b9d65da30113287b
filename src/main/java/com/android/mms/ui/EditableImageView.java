/*
 * Shows an image from a media model as a focusable view with a cancel icon in the top-right corner
 * inside the padding, and reports presses on that icon to a CancelListener. setModel starts an
 * asynchronous load that ImageLoadCallback finishes by setting padding and bitmap. Sizes, padding
 * and the cancel drawable are static and read from resources by the first instance, so all
 * instances share them. onDraw and isInCancelArea compute the same icon rectangle.
 */
package com.android.mms.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;
import com.android.mms.model.ImageModel;
import com.android.mms.model.MediaModel2;
import com.android.mms.model.SlideshowModel;
import com.android.mms.util.BitmapHolder;
import com.android.mms.util.ResultCallback;
import com.teltario.message.R;

public class EditableImageView extends ImageView implements ReleasableView {

    /**
     * Shared by every instance; onDraw resets its bounds for the view being drawn before drawing
     * it.
     */
    private static Drawable cancelDrawable;
    /**
     * -1 marks a value not yet read from resources; initDefaults fills each in once.
     */
    private static int maxHeight = -1;
    private static int maxWidth = -1;
    private static int minHeight = -1;
    /**
     * Package-visible so ImageLoadCallback can apply it on all four sides.
     */
    static int padding = -1;
	private CancelListener cancelListener;
    /**
     * Set on ACTION_DOWN when the press lands on the icon, cleared by a move that leaves it, and
     * read on ACTION_UP.
     */
    private boolean downInCancelArea = false;
    private boolean loadPending = false;
    private Paint mPaint;
    private ResultCallback<BitmapHolder> mImageLoadedCallback = new ImageLoadCallback(this);
    protected MediaModel2 model = null;
    protected SlideshowModel slideshow = null;

    /**
     * Ends one pixel short of the width and height so the right and bottom edges land inside the
     * view.
     */
    private void drawFocusBorder(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, this.mPaint);
    }

    /**
     * Edges count as inside; false when no drawable is loaded. Example: width 200, right padding
     * 10, icon 40x40, top padding 10 gives left 150, right 190, top 10, bottom 50.
     */
    private boolean isInCancelArea(MotionEvent event) {
        boolean ret = false;
        if (cancelDrawable != null) {
            float x = event.getX();
            float y = event.getY();
            // The bounds match the ones onDraw sets for this view, since the drawable is shared.
            int w = cancelDrawable.getIntrinsicWidth();
            int h = cancelDrawable.getIntrinsicHeight();
            Rect rect = new Rect(getWidth() - getPaddingRight() - w, getPaddingTop(), getWidth() - getPaddingRight(), getPaddingTop() + h);
            if (x >= ((float) rect.left) && x <= ((float) rect.right) && y >= ((float) rect.top) && y <= ((float) rect.bottom)) {
                ret = true;
            }
        }
        return ret;
    }

    private void initDefaults() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setAdjustViewBounds(true);
        if (maxHeight == -1) {
            maxHeight = (int) getResources().getDimension(R.dimen.asus_composer_edit_content_image_max_height);
        }
        if (maxWidth == -1) {
            maxWidth = (int) getResources().getDimension(R.dimen.asus_composer_edit_content_image_max_width);
        }
        if (minHeight == -1) {
            minHeight = (int) getResources().getDimension(R.dimen.asus_composer_edit_content_image_min_height);
        }
        if (cancelDrawable == null) {
            cancelDrawable = getResources().getDrawable(R.drawable.asus_phone_message_cancel_btn);
        }
        if (padding == -1) {
            padding = (int) getResources().getDimension(R.dimen.asus_composer_edit_content_image_padding);
        }
        // The paint is per instance, unlike the static values above: a 5px stroke in the focus
        // colour.
        if (this.mPaint == null) {
            this.mPaint = new Paint();
            this.mPaint.setStyle(Paint.Style.STROKE);
            this.mPaint.setColor(getResources().getColor(R.color.asus_textcolor_compose_message_edit_focus_color));
            this.mPaint.setStrokeWidth(5.0f);
        }
    }

    public EditableImageView(Context context) {
        super(context);
        initDefaults();
    }

    public void setCancelListener(CancelListener listener) {
        this.cancelListener = listener;
    }

    @Override
    public void setModelList(SlideshowModel slideshow) {
        this.slideshow = slideshow;
    }

    @Override
    public MediaModel2 getModel() {
        return this.model;
    }

    @Override
    public void setModel(MediaModel2 model) {
        this.model = model;
        // Only an ImageModel starts a load; other models are stored with no bitmap set.
        if (model != null && (model instanceof ImageModel)) {
            ((ImageModel) model).load(this.mImageLoadedCallback);
        }
    }

    @Override
    public void recycle() {
        // A model must be set before recycle, since it is dereferenced here to detach this view.
        this.model.setView(null);
        this.model = null;
        this.slideshow = null;
        setImageBitmap(null);
        // The shared static drawable is kept, since other instances still use it.
        this.mPaint = null;
        this.cancelListener = null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super.onDraw so the icon sits above the image; the focus border follows,
        // over both.
        if (cancelDrawable != null) {
            int w = cancelDrawable.getIntrinsicWidth();
            int h = cancelDrawable.getIntrinsicHeight();
            cancelDrawable.setBounds(getWidth() - getPaddingRight() - w, getPaddingTop(), getWidth() - getPaddingRight(), getPaddingTop() + h);
            cancelDrawable.draw(canvas);
        }
        if (isFocused()) {
            drawFocusBorder(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a drawable, size comes from its intrinsic size, not the measure specs, and padding
        // is then added.
        if (getDrawable() != null) {
            int h2;
            int w2;
            int intrinsicWidth = getDrawable().getIntrinsicWidth();
            int intrinsicHeight = getDrawable().getIntrinsicHeight();
            int horizontalPadding = getPaddingLeft() + getPaddingRight();
            int verticalPadding = getPaddingBottom() + getPaddingTop();
            if (intrinsicHeight <= maxHeight && intrinsicWidth <= maxWidth) {
                if (intrinsicWidth >= minHeight && intrinsicHeight >= minHeight) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    return;
                } else if (intrinsicWidth < intrinsicHeight) {
                    // Small portrait image: width becomes minHeight and height scales by the same
                    // factor, e.g. 50x100 with minHeight 80 gives 80x160.
                    h2 = (int) ((((float) intrinsicHeight) * ((float) minHeight)) / ((float) intrinsicWidth));
                    w2 = minHeight;
                } else {
                    // Small landscape or square image: e.g. 100x50 with minHeight 80 gives 160x80.
                    h2 = minHeight;
                    w2 = (int) ((((float) intrinsicWidth) * ((float) minHeight)) / ((float) intrinsicHeight));
                }
            } else if (intrinsicHeight > intrinsicWidth) {
                // Too large and taller than wide: e.g. 300x600 with maxHeight 400 gives 200x400.
                h2 = maxHeight;
                w2 = (int) ((((float) intrinsicWidth) * ((float) maxHeight)) / ((float) intrinsicHeight));
            } else {
                // Too large otherwise: e.g. 600x300 with maxWidth 400 gives 400x200.
                h2 = (int) ((((float) intrinsicHeight) * ((float) maxWidth)) / ((float) intrinsicWidth));
                w2 = maxWidth;
            }
            setMeasuredDimension(w2 + horizontalPadding, h2 + verticalPadding);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        requestFocus();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press that starts off the icon never cancels, even if it slides onto it.
                this.downInCancelArea = isInCancelArea(event);
                break;
            case MotionEvent.ACTION_UP:
                if (this.downInCancelArea && this.cancelListener != null) {
                    this.cancelListener.onCancel();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the finger leaves the icon the flag stays false, even if it moves back.
                if (this.downInCancelArea) {
                    this.downInCancelArea = isInCancelArea(event);
                }
                break;
            default:
                break;
        }
        // The event still reaches ImageView, so normal click handling runs alongside the cancel.
        return super.onTouchEvent(event);
    }
}
