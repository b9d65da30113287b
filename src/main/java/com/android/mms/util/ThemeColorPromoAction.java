/*
 * Promotion action that, for action id 0, opens MessagingPreferenceActivity from the stored
 * activity with an extra asking it to launch the theme colour setting. Other ids and dismissal do
 * nothing.
 */
package com.android.mms.util;

import android.app.Activity;
import android.content.Intent;

import com.android.mms.ui.MessagingPreferenceActivity;

final class ThemeColorPromoAction extends PromoAction {
	final Activity activity;

	ThemeColorPromoAction(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onAction(int type) {
		switch (type) {
		case 0:
			Intent intent = new Intent(activity,
					MessagingPreferenceActivity.class);
			intent.putExtra(
					"key_settings_launch_theme_color",
					true);
			activity.startActivity(intent);
			break;
		}

	}

	@Override
	void onDismiss() {
	}

}
