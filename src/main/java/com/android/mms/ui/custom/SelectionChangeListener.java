/*
 * Callback that receives a text view's new selection start and end offsets.
 */
package com.android.mms.ui.custom;

public interface SelectionChangeListener {
	public void onSelectionChanged(int start, int end);
}
