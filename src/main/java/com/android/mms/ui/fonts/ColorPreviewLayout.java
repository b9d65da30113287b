/*
 * Shows a color wheel image with a small picker marker drawn over it, and turns coordinates from
 * touches or color searches into marker positions. Two things drive it: a touch listener on the
 * wheel, and a one-shot pre-draw callback registered after each measure pass. That callback
 * snapshots the wheel into cachedBitmap and then runs ColorSamplingRunnable, which moves the
 * marker to match the grid's current color. Callers read a pixel from cachedBitmap at the center
 * that placePicker returns and pass it to the ColorsGrid. setColorsGrid must be called before the
 * first draw, because the sampling path dereferences colorsGrid.
 */
package com.android.mms.ui.fonts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.teltario.message.R;

public class ColorPreviewLayout extends FrameLayout {
    /**
     * Inset in pixels, 4dp scaled by screen density, that keeps the marker's center inside the
     * wheel's edges.
     */
    private final int padding;
    ImageView colorCycleImage;
    ImageView pickerImage;
    /**
     * Snapshot of the wheel as drawn on screen, so its pixel coordinates match touch and marker
     * coordinates; it stays null until the first pre-draw.
     */
    Bitmap cachedBitmap;
    ColorsGrid colorsGrid;

    public ColorPreviewLayout(Context context) {
        super(context);
        setClipChildren(false);
        setClipToPadding(false);
        padding = (int) (4 * context.getResources().getDisplayMetrics().density);

        // 添加色轮背景图
        LayoutParams imageLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        Drawable colorCycleDrawable = context.getResources().getDrawable(
                R.drawable.asus_icon_settings_color_cycle_ic);
        colorCycleImage = new ImageView(context);
        colorCycleImage.setImageDrawable(colorCycleDrawable);
        colorCycleImage.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(colorCycleImage, imageLayoutParams);
        // 添加圆形补丁
        pickerImage = new ImageView(context);
        pickerImage.setImageResource(R.drawable.asus_icon_settings_color_cycle_pick_ic);
        LayoutParams pickerLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(pickerImage, pickerLayoutParams);
        // Keeps the marker above the wheel so it stays visible and the wheel still receives
        // touches around it.
        pickerImage.bringToFront();

        colorCycleImage.setOnTouchListener(new PreviewTouchListener(this));
    }

    /**
     * Clamps a point to the padded area, moves the marker so its center sits on that point, and
     * returns the center. It returns null until the marker has been measured. Example with padding
     * 4, a 20px marker and width 200: x=100 puts the marker at 90 with center 100; x=2 puts it at
     * -6 with center 4; x=199 puts it at 186 with center 196.
     */
    final int[] placePicker(int x, int y) {
        if (pickerImage == null) return null;
        int[] position = null;
        int iconSize = Math.max(pickerImage.getHeight(), pickerImage.getWidth());
        if (iconSize == 0) return null;

        if (x <= (0 + padding)) {
            x = -(iconSize / 2) + padding;
        } else if (x >= (getWidth() - padding)) {
            x = getWidth() - iconSize / 2 - padding;
        } else {
            x = x - iconSize / 2;
        }
        if (y <= (0 + padding)) {
            y = -(iconSize / 2) + padding;
        } else if (y >= (getHeight() - padding)) {
            y = getHeight() - iconSize / 2 - padding;
        } else {
            y = y - iconSize / 2;
        }

        pickerImage.setX(x);
        pickerImage.setY(y);

        position = new int[]{x + iconSize / 2, y + iconSize / 2};
        return position;
    }

    /**
     * Captures the wheel through its drawing cache and then turns the cache off again, so later
     * pixel reads use this bitmap rather than the live view.
     */
    final void cachePreview() {
        colorCycleImage.setDrawingCacheEnabled(true);
        cachedBitmap = Bitmap.createBitmap(colorCycleImage.getDrawingCache());
        colorCycleImage.setDrawingCacheEnabled(false);
    }

    public void setColorsGrid(ColorsGrid colorsGrid) {
        this.colorsGrid = colorsGrid;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Each measure pass registers a fresh pre-draw listener. The listener removes itself after
        // one run, so every re-measure re-snapshots the wheel and re-syncs the marker once.
        ColorSamplingRunnable runnable = new ColorSamplingRunnable(this);

        ViewTreeObserver observer = getViewTreeObserver();

        observer.addOnPreDrawListener(new PreDrawCallback(this, runnable));
    }
}
