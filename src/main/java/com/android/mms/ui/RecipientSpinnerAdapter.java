/*
 * Backs a spinner of recipients. The closed spinner shows one title with the recipient count as a
 * plural string. Each dropdown row shows one contact's name, an optional tag and the number. Dark
 * colours are applied to dropdown rows only in dark mode on screens that are not large. A
 * contact's own title or tag colour, when not -1, overrides them.
 */
package com.android.mms.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.data.Contact;
import com.android.mms.data.ContactList;
import com.teltario.message.R;

public class RecipientSpinnerAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater mInflater;
    ContactList contacts;

    public RecipientSpinnerAdapter(Context context, ContactList list) {
        mContext = context;
        contacts = list;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.asus_action_bar_spinner_view_recipient, null);
        TextView title = (TextView) view.findViewById(R.id.asus_action_bar_spinner_view_recipient_name);
        TextView tag = (TextView) view.findViewById(R.id.asus_action_bar_spinner_view_recipient_tag);
        TextView num = (TextView) view.findViewById(R.id.asus_action_bar_spinner_view_recipient_num);

		if(MmsConfig.isDarkModeEnabled(mContext)&&(!MmsApp.isLargeScreen(mContext))){
			title.setTextColor(mContext.getResources().getColor(
					R.color.asus_recipeint_dropdown_item_title_color_dark));
			tag.setTextColor(mContext.getResources().getColor(
					R.color.asus_recipeint_dropdown_item_title_color_dark));
			num.setTextColor(mContext.getResources().getColor(
					R.color.asus_recipeint_dropdown_item_content_color_dark));
		}

        // Guards against a position past the end of the list; such a row keeps the layout's
        // default text.
        if(contacts.size() >= position + 1){
			Contact c = contacts.get(position);
			String strTag = c.getTag();
			int mainActionColorTitle = c.getTitleColor();

			String strName = c.getName();

			title.setText(strName);
			// A value of -1 from getTitleColor is treated as no custom colour, so the default or
			// dark-mode colour set above stays.
			if (mainActionColorTitle != -1) {
				title.setTextColor(mainActionColorTitle);
			}

			if (!TextUtils.isEmpty(strTag)) {
				tag.setVisibility(View.VISIBLE);
				// The tag is prefixed with one space to set it apart from the name.
				String tagText = " " + strTag;
				tag.setText(tagText);
				int mainActionColorTag = c.getTagColor();
				if (mainActionColorTag != -1) {
					tag.setTextColor(mainActionColorTag);
				}
			} else {
				tag.setVisibility(View.GONE);
			}

			num.setText(c.getNumber());
		}

        return view;
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as IDs, so IDs shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed view ignores position and shows the same count title for every selection.
        // Example: three contacts select the plural form for 3, with 3 substituted into it.
        View view = mInflater.inflate(R.layout.asus_action_bar_spinner_view, null);
        TextView title = (TextView) view.findViewById(R.id.asus_action_bar_spinner_view_title);
        String strTitle = mContext.getResources().getQuantityString(
                R.plurals.recipient_count, getCount(), getCount());
        title.setText(strTitle);
        title.setTextColor(MmsApp.getActionBarTitleColorForContext(mContext));
        return view;
    }

}
