/*
 * Shows the recent contacts as rows of avatar and name. It holds the manager's shared list object
 * itself rather than a snapshot, so its count and items follow later changes to that list.
 */
package com.android.mms.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mms.data.Contact;
import com.android.mms.data.ContactList;
import com.teltario.message.R;

public class RecentContactsAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ContactList contacts;

    public RecentContactsAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contacts = RecentContactsManager.getInstance().getContacts();
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The contact's own ID serves as the row ID, not the position.
        return contacts.get(position).getContactId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Recycled rows are reused and only a missing convertView triggers inflation, so every
        // field must be set again below.
        if (v == null) {
            v = mInflater.inflate(R.layout.recent_contacts_item_view, null);
        }

        Contact contact = contacts.get(position);
        ImageView imageView = (ImageView) v.findViewById(R.id.avator);
        // getAvatar receives a default contact drawable as its fallback.
        imageView.setImageDrawable(contact
                .getAvatar(mContext, mContext.getResources().getDrawable(
                        R.drawable.asus_message_phone_default_contact_ic)));

        TextView textView = (TextView) v.findViewById(R.id.name);
        textView.setText(contact.getName());
        return v;
    }
}
