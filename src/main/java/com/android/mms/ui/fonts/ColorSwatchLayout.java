package com.android.mms.ui.fonts;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holds a color value only. Setting it does not redraw anything.
 */
public class ColorSwatchLayout extends FrameLayout {
    /**
     * The currently displayed color.
     */
    private int color;

    public ColorSwatchLayout(Context context) {
        super(context);
    }

    /**
     * @return The currently displayed color.
     */
    public int getColor() {
        return color;
    }

    /**
     * Sets the color to display.
     */
    public void setColor(int color) {
        // Does not invalidate, so callers must refresh the view themselves.
        this.color = color;
    }
}
