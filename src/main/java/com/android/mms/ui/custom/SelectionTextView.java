/*
 * Text view that forwards each selection change to one optional listener, after the platform has
 * handled it.
 */
package com.android.mms.ui.custom;

import android.content.Context;
import android.widget.TextView;

public class SelectionTextView extends TextView {
	private SelectionChangeListener selectionListener = null;
	public SelectionTextView(Context context) {
		super(context);
	}
	
	public void setSelectionListener(SelectionChangeListener listener) {
		this.selectionListener = listener;
	}
	
	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
		// With no listener set, selection changes are ignored.
		if (selectionListener != null) {
			selectionListener.onSelectionChanged(selStart, selEnd);
		}
	}
}
