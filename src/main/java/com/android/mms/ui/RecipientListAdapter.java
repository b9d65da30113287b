/*
 * Shows a list of recipients, each with a name, a number and a quick-contact badge. Contacts come
 * from the ContactList handed to the ArrayAdapter, and each row is inflated from the layout
 * resource passed to the constructor.
 */
package com.android.mms.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.android.mms.data.Contact;
import com.android.mms.data.ContactList;
import com.teltario.message.R;

class RecipientListAdapter extends ArrayAdapter<Contact> {
    private final LayoutInflater mInflater;
    private final Drawable defaultPicture;
    private final int layoutResId;

    public RecipientListAdapter(Context context, int layoutResId, ContactList contactList) {
        super(context, layoutResId, contactList);
        this.layoutResId = layoutResId;
        this.mInflater = LayoutInflater.from(context);
        this.defaultPicture = context.getResources().getDrawable(R.drawable.asus_ic_contact_picture_selector);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and convertView is not reused.
        View view = mInflater.inflate(layoutResId, null);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView number = (TextView) view.findViewById(R.id.number);

        Contact contact = getItem(position);
        String nameString = contact.getName();
        String numberString = contact.getNumber();
        // When getName returns the same text as the number, showing both would repeat it. The
        // number therefore goes in the name field and the number line is cleared.
        if (!nameString.equals(numberString)) {
            name.setText(nameString);
            number.setText(numberString);
        } else {
            name.setText(numberString);
            number.setText(null);
        }

        QuickContactBadge mQBadge = (QuickContactBadge) view.findViewById(R.id.avatar);
        // Contacts in the database link the badge by URI. Others are looked up by phone number,
        // with the lazy-lookup flag set to true.
        if (contact.existsInDatabase()) {
            mQBadge.assignContactUri(contact.getUri());
        } else {
            mQBadge.assignContactFromPhone(contact.getNumber(), true);
        }
        mQBadge.setImageDrawable(contact.getAvatar(getContext(), defaultPicture));
        return view;
    }
}
