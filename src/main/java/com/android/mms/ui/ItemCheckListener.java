/*
 * Defines a callback for a CheckableRelativeLayout whose checked state changes.
 */
package com.android.mms.ui;

interface ItemCheckListener {
	void onItemCheckedChanged(CheckableRelativeLayout container, boolean isChecked);
}
