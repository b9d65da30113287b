/*
 * Shows a promotion overlay at most once per process. maybeShowPromotion checks a theme-colour
 * setting and, when it is positive, calls showPromotion. That method inflates the promote layout,
 * fills in text, icon and colours, adds bottom padding above any navigation bar, and shows a
 * FadingOverlay that slides up and fades in. A click on the overlay runs the ThemeColorPromoAction
 * with the promo type, while the close button dismisses it. The static shown flag, read and set
 * under the class lock, is the only shared state.
 */
package com.android.mms.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mms.MmsApp;
import com.android.mms.ui.FadingOverlay;
import com.android.mms.ui.MessageListAdapter;
import com.teltario.message.R;

public class PromotionHelper{
	/**
	 * Set by the first maybeShowPromotion call whether or not anything was shown, so later calls
	 * do nothing.
	 */
	private static boolean shown=false;
	private static void showPromotion(Activity activity,int type,PromoAction action) {
		try{
			LayoutInflater mInflater = LayoutInflater.from(activity);
			final View dialogLayout = mInflater.inflate(R.layout.promote_dialog, null);
			TextView link = (TextView)dialogLayout.findViewById(R.id.promote_link);
			dialogLayout.setBackgroundColor(MessageListAdapter.getBackgroundColor(activity.getBaseContext()));
			SpannableString content = new SpannableString(activity.getString(R.string.promote_try_it));
			// The underline spans the whole text, from index 0 to its length.
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			link.setText(content);
			link.setTextColor(MmsApp.getStatusBarColor(activity));
			
			ImageView close = (ImageView) dialogLayout.findViewById(R.id.promote_cancel_button);
			close.setColorFilter(Color.DKGRAY);

			String des = "";
			// Type 0 is the only case that sets the message and icon; any other type shows an
			// empty message with this default icon.
			int res = R.mipmap.app_icon_release;

			switch (type) {
			case 0:
				des = activity.getString(R.string.promote_color_theme);
				res = R.drawable.promotion_theme_color;
				break;
			}
			TextView message = (TextView) dialogLayout
					.findViewById(R.id.promote_message);
			message.setText(des);
			ImageView appIcon = (ImageView) dialogLayout
					.findViewById(R.id.promote_icon);
			appIcon.setImageResource(res);
			// A spec of 0 is UNSPECIFIED with size 0, so the layout reports its natural,
			// unconstrained height.
			dialogLayout.measure(0, 0);
			
			// Measured before the navigation padding is added, so the slide distance is the
			// content height: a 300px layout starts 300px below its resting place and moves up to
			// 0.
			final int criticalPoint = dialogLayout.getMeasuredHeight();

			// Bottom padding is added only in portrait and only when the display has extra space,
			// keeping the content above the navigation bar.
			if (hasNavigationBarSpace(activity)
					&& activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				dialogLayout.setPadding(0, 0, 0, getNavigationBarHeight(activity));
			}
			FadingOverlay dialog = new FadingOverlay(activity, dialogLayout);

			TranslateAnimation in = new TranslateAnimation(0.0f, 0.0f,
					criticalPoint, 0.0f);
			TranslateAnimation out = new TranslateAnimation(0.0f, 0.0f, 0.0f,
					criticalPoint);
			// fade the view in and out
			AlphaAnimation fadein = new AlphaAnimation(0.3f, 1.0f);
			AlphaAnimation fadeout = new AlphaAnimation(1.0f, 0.3f);

			// false lets each child animation keep its own interpolator instead of sharing the
			// set's.
			AnimationSet showAnimation = new AnimationSet(false);
			showAnimation.addAnimation(in);
			showAnimation.addAnimation(fadein);
			AnimationSet hideAnimation = new AnimationSet(false);
			hideAnimation.addAnimation(out);
			hideAnimation.addAnimation(fadeout);

			dialog.setShowAnimation(showAnimation);
			dialog.setHideAnimation(hideAnimation);
			dialog.setDuration(10000L);

			// The promo type doubles as the action id passed to onAction.
			dialog.setOnClickListener(new PromoClickListener(action, type, dialog));
			close.setOnClickListener(new PromoDismissListener(dialog, action));
			dialog.show();
		}catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * True when the stored value of the theme-colour setting is greater than 0.
	 */
	private static boolean isThemeColorSet(){
		return MessageSettingsStore.getSetting("key_preference_personal_set_theme_color")>0;
	}
    /**
     * Being static and synchronized makes the check and set of shown atomic across threads.
     */
    synchronized public static void maybeShowPromotion(Activity activity){
    	if(!shown){
    		int promoType =  isThemeColorSet()?0:-1;
    		if(promoType == -1){
    			shown =true;
    			return;
    		}
    		showPromotion(activity, promoType,
    				new ThemeColorPromoAction(activity));
    		shown =true;
    		return;
    	}
    }
	/**
	 * Compares the real display size, which includes system decorations, with the app-usable size;
	 * for example, a real height of 1920 against a usable 1794 returns true.
	 */
	private static boolean hasNavigationBarSpace(Activity activity) {
		final Display display = activity.getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics realDisplayMetrics = new DisplayMetrics();

		display.getRealMetrics(realDisplayMetrics);

		final int realHeight = realDisplayMetrics.heightPixels;
		final int realWidth = realDisplayMetrics.widthPixels;

		DisplayMetrics displayMetrics = new DisplayMetrics();

		display.getMetrics(displayMetrics);

		final int normalHeight = displayMetrics.heightPixels;
		final int normalWidth = displayMetrics.widthPixels;

		return (realWidth - normalWidth > 0) || (realHeight - normalHeight > 0);

	}

	/**
	 * Reads the platform navigation_bar_height dimension only for a null or default display; it
	 * returns 0 otherwise, or when the resource id is not found (0).
	 */
	private static int getNavigationBarHeight(Activity activity) {
		int result = 0;
		final Display display = activity.getWindowManager()
				.getDefaultDisplay();
		if (display == null || display.getDisplayId() == android.view.Display.DEFAULT_DISPLAY) {
			int heightResId = activity.getResources().getIdentifier(
					"navigation_bar_height", "dimen", "android");
			if (heightResId > 0) {
				result = activity.getResources().getDimensionPixelSize(
						heightResId);
			}
		}
		return result;
	}
}
