/*
 * Callback that receives a view's new width and height along with the previous ones.
 */
package com.android.mms.ui;

public interface SizeChangedListener {
    public void onSizeChanged(int w, int h, int oldw, int oldh);
}
