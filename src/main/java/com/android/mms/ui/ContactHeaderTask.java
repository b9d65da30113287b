/*
 * Loads a contact's header data off the UI thread, then fills in the action bar title, icon and
 * click handler. doInBackground receives the contact, the ActionBar and an Integer display mode,
 * in that order, and stores them in fields. It then builds a ContactInfo and sets the activity's
 * background avatar. onPostExecute passes that ContactInfo to updateHeader, which reads the stored
 * ActionBar, mode and contact, so a task must be executed with all three arguments before its
 * header update makes sense.
 */
package com.android.mms.ui;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.mms.MmsApp;
import com.android.mms.data.Contact;
import com.teltario.message.R;

import java.util.Locale;

class ContactHeaderTask extends AsyncTask {
	private Contact contact;
	final ComposeMessageActivity activity;

	ContactHeaderTask(ComposeMessageActivity composemessageactivity) {
		super();
		activity = composemessageactivity;
	}

	private ActionBar actionBar;
	private int displayMode;

	/**
	 * The number is dropped when it equals the title, and a one-line title is used only when the
	 * tag, the number and the sort key are all empty. Example: title "Ann" with number "555" and
	 * no tag or sort key gives a two-line title with the formatted number. Title "555" with number
	 * "555" and nothing else gives one line.
	 */
	protected void updateHeader(ContactInfo contactinfo) {
		super.onPostExecute(contactinfo);
		String title = contactinfo.title;
		String number = contactinfo.number;
		String headTag = contactinfo.tag;
		String sortKey = contactinfo.name;
		int contactId = contactinfo.contactId;
		if (!title.equals(number)) {
			// Format the number only for left-to-right layouts
			if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 0) {
				number = PhoneNumberUtils.formatNumber(number, number, MmsApp.getInstance()
						.getCountryIso());
			}
		} else {
			// Set to null so the same text is not shown as both title and subtitle.
			number = null;
		}
		if (actionBar != null) {
			if (TextUtils.isEmpty(headTag) && TextUtils.isEmpty(number)) {
				if (TextUtils.isEmpty(sortKey)) {
					activity.setOneLineTitle(actionBar, title);
				} else {
					activity.setTwoLineTitle(actionBar, title, headTag, contactId, sortKey, number);
				}
			} else {
				activity.setTwoLineTitle(actionBar, title, headTag, contactId, sortKey, number);
			}
			activity.setActionBarIcon(actionBar, displayMode);
			ViewGroup acvg = (ViewGroup) activity
					.findViewById(R.id.compose_message_activity_action_bar_root);
			// The click handler is installed only when the action bar root view exists, and it is
			// bound to the contact loaded by this task.
			if (acvg != null) {
				View.OnClickListener onclicklistener = new ContextClickListener(
						activity, contact);
				acvg.setOnClickListener(onclicklistener);
			}
		}
	}

	/**
	 * Arguments are cast in a fixed order, so a missing or wrongly typed argument throws here.
	 */
	protected ContactInfo loadContactInfo(Object... object) {
		contact = (Contact) object[0];
		actionBar = (ActionBar) object[1];
		displayMode = ((Integer) object[2]).intValue();
		ContactInfo contactInfo = new ContactInfo(activity);
		String title;
		Drawable drawable;
		// In private mode the title is always the name; otherwise it is the number when the
		// contact shows its number, else the name.
		if (activity.privateMode)
			title = contact.getName();
		else {
			boolean numberDisplayed = contact.isNumberDisplayed();
			if (numberDisplayed)
				title = contact.getNumber();
			else
				title = contact.getName();
		}
		contactInfo.title = title;
		contactInfo.number = contact.getNumber();
		contactInfo.tag = contact.getTag();
		contactInfo.name = contact.getSortKey();
		contactInfo.contactId = contact.getContactId();
		boolean privateMode = activity.privateMode;
		// The avatar, with the default picture as fallback, is loaded in private mode or when the
		// number is not displayed; a contact shown by number gets only the default picture.
		if (!privateMode) {
			boolean numberDisplayed = contact.isNumberDisplayed();
			if (!numberDisplayed) {
				drawable = activity.getResources().getDrawable(
						R.drawable.asus_message_ep_phone_default_pic_s_n);
				activity.backgroundDrawable = contact.getAvatar(activity, drawable);
			} else {
				activity.backgroundDrawable = activity
						.getResources().getDrawable(
								R.drawable.asus_message_ep_phone_default_pic_s_n);
			}
		} else {
			drawable = activity.getResources().getDrawable(
					R.drawable.asus_message_ep_phone_default_pic_s_n);
			activity.backgroundDrawable = contact.getAvatar(
					activity, drawable);
		}
		return contactInfo;
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		return loadContactInfo(objects);
	}

	@Override
	protected void onPostExecute(Object obj) {
		updateHeader((ContactInfo) obj);
	}
}
