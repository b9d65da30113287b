/*
 * Callback base for promotion overlays: onAction gets the chosen action id, and onDismiss does
 * nothing unless overridden.
 */
package com.android.mms.util;

abstract class PromoAction {
	abstract void onAction(int action);
	void onDismiss() {
	}
}
