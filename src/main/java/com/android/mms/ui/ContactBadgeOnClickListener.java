/*
 * Opens the contact's details when the badge view is clicked, using the context and contact
 * supplied when the listener was built.
 */
package com.android.mms.ui;

import android.content.Context;
import android.view.View;

import com.android.mms.data.Contact;

public class ContactBadgeOnClickListener implements View.OnClickListener {
	private Context mContext;
	private Contact mContact;
	
	public ContactBadgeOnClickListener(Context context, Contact contact) {
		mContext = context;
		mContact = contact;
	}
	
	@Override
	public void onClick(View view) {
		MessageUtils.viewContact(
			mContact, 
			mContext);
	}
}
