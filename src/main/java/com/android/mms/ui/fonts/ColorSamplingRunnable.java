/*
 * Runs once after the preview snapshot is taken, to place the picker for the grid's current color,
 * either at once or through a background search.
 */
package com.android.mms.ui.fonts;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

class ColorSamplingRunnable implements Runnable {
    final ColorPreviewLayout preview;

    ColorSamplingRunnable(ColorPreviewLayout preview) {
        this.preview = preview;
    }

    @Override
    public void run() {
        // A white custom swatch is read straight from the wheel drawable at the point half the
        // marker's size from the origin, and reported with coordinates 0,0.
        if (preview.colorsGrid.getCustomView().getColor() == Color.WHITE) {
            Bitmap colorWheel = ((BitmapDrawable) preview.colorCycleImage.getDrawable()).
                    getBitmap();
            try {
                int x = preview.pickerImage.getWidth() / 2;
                int y = preview.pickerImage.getHeight() / 2;
                int selectedColor = colorWheel.getPixel(x, y);
                // A zero pixel (fully transparent) at that point is treated as white.
                selectedColor = selectedColor == 0 ? Color.WHITE : selectedColor;
                preview.colorsGrid.applyColor(selectedColor, true, 0, 0);

                preview.placePicker(x, y);
            } catch (Exception e) {}
        } else {

            // Search on a separate thread.
            new ColorSearchTask(this, preview.cachedBitmap, preview.colorsGrid.getSelectedColor())
                    .execute();
        }
    }
}
