/*
 * ArrayAdapter of strings whose closed spinner view reuses the dropdown-item layout, restyled with
 * a left padding and text size from resources. Dropdown rows are left to ArrayAdapter, built from
 * the same layout and the same items array.
 */
package com.android.mms.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teltario.message.R;

public class DropdownSpinnerAdapter extends ArrayAdapter<String> 
{
    private String[] items;
    private Context mContext;

    public DropdownSpinnerAdapter(Context context, String[] items) 
    {
        super(context, android.R.layout.simple_spinner_dropdown_item, items);

        this.mContext = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated on every call and convertView is ignored, so no views are
        // recycled.
        View view = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        
        TextView textview = (TextView) view.findViewById(android.R.id.text1);
        // Only the left padding is replaced; the top, right and bottom padding from the layout are
        // kept.
        textview.setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.action_bar_group_type_spinner_dropdown_item_padding_left),
            textview.getPaddingTop(), textview.getPaddingRight(), textview.getPaddingBottom());
        // The integer resource is read as a size in dip, so a value of 14 gives 14dip text.
        textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mContext.getResources().getInteger(R.integer.action_bar_group_type_dropdown_item_text_size));
        textview.setText(items[position]);

        return view;
    }
}
