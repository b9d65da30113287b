/*
 * Lists parsed vCard entries, one row each, showing the display name and a line with one phone
 * number and one email. getCount and getView read the list passed in, while getItem and getItemId
 * return null and 0 for every position. bindContactView picks each value by preferring the primary
 * entry and otherwise the first non-empty one.
 */
package com.android.mms.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.mms.util.MmsLog;
import com.android.vcard.VCardEntry;
import com.android.vcard.VCardEntry.EmailData;
import com.android.vcard.VCardEntry.PhoneData;
import com.teltario.message.R;

import java.util.ArrayList;
import java.util.List;

class VCardEntryAdapter extends BaseAdapter {
    final VCardDetailActivity activity;
    /**
     * Held by reference from the constructor; its size is the row count.
     */
    ArrayList<VCardEntry> entries;

    public VCardEntryAdapter(VCardDetailActivity a, ArrayList list) {
        activity = a;
        entries = list;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    private void bindContactView(VCardEntry entry, View view) {
        // A null entry leaves the view unchanged, so a recycled row keeps the previous contact's
        // text.
        if (entry == null) {
            MmsLog.d("VCardDetailActivity","getContactShowingData entry is null!");
        } else {
            String tel = "";
            String mail = "";
            String displayname = entry.getNameData().displayName;
            List<PhoneData> phoneList = entry.getPhoneList();
            if (phoneList != null) {
                // Example: numbers A (not primary), B (primary), C; tel starts as A, becomes B at
                // the primary one, and the loop stops before C. With no primary, tel stays the
                // first non-empty number.
                for (PhoneData phone : phoneList) {
                    if (TextUtils.isEmpty(tel)) {
                        tel = phone.getNumber();
                    }
                    // Use the primary phone number if available
                    if (phone.isPrimary()) {
                        tel = phone.getNumber();
                        break;
                    }
                }
            }

            List<EmailData> mailList = entry.getEmailList();
            if (mailList != null) {
                // Same rule as for phones: the first non-empty address, replaced by the first
                // primary one.
                for (EmailData email : mailList) {
                    if (TextUtils.isEmpty(mail)) {
                        mail = email.getAddress();
                    }
                    // Use the primary email address if available
                    if (email.isPrimary()) {
                        mail = email.getAddress();
                        break;
                    }
                }
            }

            MmsLog.d("VCardDetailActivity","contact: " + displayname + ", tel: " + tel + ", mail: "
                    + mail);
            // Phone and email are separated by two tabs; a lone phone keeps those trailing tabs,
            // and a lone email has none.
            StringBuilder others = new StringBuilder();
            if (!TextUtils.isEmpty(tel)) {
                others.append(tel).append("\t\t");
            }
            if (!TextUtils.isEmpty(mail)) {
                others.append(mail);
            }

            TextView contactNameView = (TextView) view
                    .findViewById(R.id.contact_displayname);
            TextView contactOther = (TextView) view
                    .findViewById(R.id.contact_other);
            contactNameView.setText(displayname);
            contactOther.setText(others.toString());
        }
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {
        View view = arg1;
        if (arg1 == null) {
            LayoutInflater lif = LayoutInflater.from(activity
                    .getApplicationContext());
            // Inflated without a parent, so the layout's root parameters are not resolved against
            // the list.
            view = lif.inflate(R.layout.vcard_listview_item, null);
        }
        bindContactView(entries.get(arg0), view);
        return view;
    }
}
