/*
 * Click listener for the whole promotion overlay; when an action is set, it runs that action with
 * the stored id and then cancels the overlay, otherwise a click does nothing.
 */
package com.android.mms.util;

import android.view.View;

import com.android.mms.ui.FadingOverlay;

final class PromoClickListener implements View.OnClickListener {
	final  PromoAction action;
	final  int actionId;
	final  FadingOverlay dialog;
	PromoClickListener(PromoAction action, int id,
			FadingOverlay dialog) {
		this.action = action;
		this.actionId = id;
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		if (null != action) {
			action.onAction(actionId);
			dialog.cancel();
		}
	}
}
