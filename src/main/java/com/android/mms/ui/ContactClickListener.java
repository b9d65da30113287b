/*
 * Click handler that opens the stored contact through ComposeUtils.viewContact.
 * QuickReplyPagerAdapter attaches it to a page's avatar only when a contact was found for that
 * thread.
 */
package com.android.mms.ui;

import android.content.Context;
import android.view.View;

import com.android.mms.data.Contact;

class ContactClickListener implements View.OnClickListener {
    final QuickReplyPagerAdapter adapter;
    final Contact contact;
    final Context context;

    ContactClickListener(QuickReplyPagerAdapter adapter, Contact contact, Context context) {
        this.adapter = adapter;
        this.contact = contact;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        ComposeUtils.viewContact(contact, context);
    }
}
