/*
 * Moves the picker as the wheel is touched or dragged and sends the snapshot color under the
 * marker's clamped center to the grid, along with the raw touch coordinates.
 */
package com.android.mms.ui.fonts;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

class PreviewTouchListener implements View.OnTouchListener {
    final ColorPreviewLayout preview;

    PreviewTouchListener(ColorPreviewLayout preview) {
        this.preview = preview;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        Bitmap bitmap = preview.cachedBitmap;

        try {
            int[] position = preview.placePicker(x, y);
            if (position != null) {
                // Reads the pixel at the clamped center rather than the raw touch point, so
                // touches past the edge still pick an in-wheel color.
                int touchedColor = bitmap.getPixel(position[0], position[1]);
                // Transparent pixels outside the wheel's circle are ignored.
                if (Color.alpha(touchedColor) != 0) {
                    preview.colorsGrid.applyColor(touchedColor, false, x, y);
                }
            }
        } catch (Exception e) {}
        // Consumes every event so that move events keep arriving while dragging.
        return true;
    }
}
