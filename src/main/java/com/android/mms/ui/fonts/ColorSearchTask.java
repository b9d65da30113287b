/*
 * Finds where the selected color appears in the wheel snapshot off the main thread, then moves the
 * picker there and re-applies the sampled color on the main thread. If the color is not found, it
 * falls back to the grid's saved coordinates.
 */
package com.android.mms.ui.fonts;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;

class ColorSearchTask extends AsyncTask<Void, Void, Boolean> {
    final ColorSamplingRunnable sampler;
    final Bitmap bitmap;
    final int targetColor;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes the background writes
     * visible to the main thread.
     */
    int foundX, foundY;

    ColorSearchTask(ColorSamplingRunnable sampler, Bitmap bitmap, int targetColor) {
        this.sampler = sampler;
        this.bitmap = bitmap;
        this.targetColor = targetColor;
    }

    @Override
    protected Boolean doInBackground(Void... unused) {
        // Copies every pixel in row-major order, so the scan returns the first exact match from
        // top-left, row by row.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int i = 0;
        for (int pixel : pixels) {
            if (targetColor == pixel) {
                // Turns a flat index into coordinates; with width 100, i=250 gives x=50 and y=2.
                foundX = i % bitmap.getWidth();
                foundY = i / bitmap.getWidth();
                return true;
            }
            i++;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean found) {
        int[] point;
        if (found) {
            // match found, place the picker over its exact location
            point = sampler.preview.placePicker(foundX, foundY);
        } else {
            // match not found, place the picker at the last saved location if possible
            point = sampler.preview.placePicker(sampler.preview.colorsGrid.savedParamA,
                    sampler.preview.colorsGrid.savedParamB);
        }
        // sample the pixel at the picker's location
        Bitmap bitmap = sampler.preview.cachedBitmap;
        // point is null when the marker has no size yet; then nothing is sampled.
        if (point != null) {
            try {
                // The color applied is re-read at the clamped marker center, so it can differ
                // slightly from the searched color near the edges. getPixel exceptions are
                // swallowed.
                int pixel = bitmap.getPixel(point[0], point[1]);
                // Transparent pixels lie outside the wheel and are not applied.
                if (Color.alpha(pixel) != 0) {
                    if (found) {
                        sampler.preview.colorsGrid.applyColor(pixel, true, foundX, foundY);
                    } else {
                        sampler.preview.colorsGrid.applyColor(pixel, true,
                                sampler.preview.colorsGrid.savedParamA,
                                sampler.preview.colorsGrid.savedParamB);
                    }
                }
            } catch (Exception e) {}
        }
    }
}
