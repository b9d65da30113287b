/*
 * Animates a view's layout height between two values by rewriting its layout params on each frame
 * and requesting a new layout. setAnimationRange must be called before the animation starts,
 * because it captures the layout params that applyTransformation writes to.
 */
package com.android.mms.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation{
    private View view;
    private ViewGroup.LayoutParams layoutParams;
    private int startHeight;
    private int endHeight;
    private int mType;
    
    /**
     * Using default animation duration: 600 ms
     */
    public HeightAnimation (View view) {
        this.view = view;
        setDuration(600);
    }
    
    public HeightAnimation (View view, int animationDuration) {
        this.view = view;
        setDuration(animationDuration);
    }
    
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (mType == 0) {
            // Grows from the start height: with start 100, end 300 and time 0.25, the height is
            // 150.
            layoutParams.height = (int) ((endHeight - startHeight)*interpolatedTime) + startHeight;
        } else {
            // Counts back from the end height. In exact arithmetic this equals the other branch,
            // but truncation differs: start 0, end 10 and time 0.33 give 4 here and 3 in the other
            // branch.
            layoutParams.height = (int) ((startHeight - endHeight)*(1-interpolatedTime)) + endHeight;
        }
        
        // Without a layout request the new height would not be measured and drawn.
        view.requestLayout();
    }
    
    public void setAnimationRange(int start, int end, int type) {
        layoutParams = view.getLayoutParams();
        startHeight = start;
        endHeight = end;
        mType = type;
    }
}
