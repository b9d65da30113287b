/*
 * A list preference with a custom layout that can show or hide a prompt image. The show flag may
 * be set before any view exists. It is stored and applied in onBindView once the image is found,
 * or applied at once if the view is already bound.
 */
package com.android.mms.ui;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.android.mms.R;

public class NotificationListPreference extends ListPreference {
	private View mView = null;
	private boolean mShowNotification = false;
	private ImageView mPromptView = null;

	public NotificationListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout must contain the prompt image id, or mPromptView stays null and visibility
		// updates do nothing.
		setLayoutResource(R.layout.notification_list_preference_patch);
	}

	public NotificationListPreference(Context context) {
		this(context, null);
	}

	public void setPromptView(boolean bShow) {
		mShowNotification = bShow;
		updatePromptView();
	}

	public void updatePromptView() {
		// Null until the first onBindView, so the stored flag waits for binding.
		if (null != mPromptView) {
			if (mShowNotification) {
				mPromptView.setVisibility(View.VISIBLE);
			} else {
				mPromptView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// Fetched again on each bind because the preference's row view may be a new one.
		mPromptView = (ImageView) view
				.findViewById(R.id.notification_list_preference_prompt);

		updatePromptView();
	}

}
