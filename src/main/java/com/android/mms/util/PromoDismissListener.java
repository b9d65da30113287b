/*
 * Click listener for the overlay's close button; it cancels the overlay first and only then tells
 * the action it was dismissed.
 */
package com.android.mms.util;

import android.view.View;

import com.android.mms.ui.FadingOverlay;

final class PromoDismissListener implements View.OnClickListener {
	final  FadingOverlay dialog;
	final  PromoAction action;
	PromoDismissListener(FadingOverlay dialog, PromoAction action) {
		this.dialog = dialog;
		this.action = action;
	}
	@Override
	public void onClick(View v) {
		dialog.cancel();
		action.onDismiss();
	}
	
}
