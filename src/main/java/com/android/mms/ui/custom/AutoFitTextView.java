/*
 * Single-line text view that shrinks its text size one pixel at a time until the measured text
 * fits. It does this both when the view is resized and when its text changes.
 */
package com.android.mms.ui.custom;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoFitTextView extends TextView{

	public AutoFitTextView(Context context) {
		super(context);
		setMaxLines(1);
	}

	/**
	 * Shrinks the text size until the text fits the new width.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            Paint paint = getPaint();
            // A zero width means the view has not been laid out, so nothing shrinks; this path
            // compares against the full width.
            if (w != 0) {
                while ((paint.measureText(getText().toString())) > w) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() - 1.0f);
                }
            }
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start,
			final int before, final int after) {

                // Compound padding is subtracted first; for example, a width of 200 with 10 on
                // each side gives a target of 180 pixels.
                int targetWidth = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
                Paint paint = getPaint();
                if (targetWidth != 0) {
                    while (paint.measureText(String.valueOf(text)) > targetWidth) {
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() - 1.0f);
                    }
                }
		super.onTextChanged(text, start, before, after);
	}

}
