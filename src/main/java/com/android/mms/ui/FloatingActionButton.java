package com.android.mms.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

/**
 * The round "new message" button over the conversation list. hide() slides it down out of its
 * parent while the list scrolls, show() brings it back; it stays shown (visible) meanwhile.
 */
public class FloatingActionButton extends ImageButton {
    private final GradientDrawable mBackground = new GradientDrawable();

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBackground.setShape(GradientDrawable.OVAL);
        setBackground(mBackground);
    }

    public void setColor(int color) {
        mBackground.setColor(color);
    }

    public void show() {
        animate().translationY(0);
    }

    public void hide() {
        animate().translationY(getHiddenOffset());
    }

    /**
     * Hides at once, without the slide.
     */
    public void hideButton() {
        animate().cancel();
        setTranslationY(getHiddenOffset());
    }

    private float getHiddenOffset() {
        return ((View) getParent()).getHeight() - getTop();
    }
}
