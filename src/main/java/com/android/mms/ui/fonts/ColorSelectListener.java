package com.android.mms.ui.fonts;

/**
 * Told which swatch of a ColorsGrid was picked: its color and its index in the palette.
 */
public interface ColorSelectListener {
    void onColorSelected(int color, int index);
}
