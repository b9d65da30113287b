/*
 * Binds a list of IconListItem objects to rows that show each item's title and icon, reusing
 * recycled rows when the list supplies them.
 */
package com.android.mms.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.message.R;

import java.util.List;

public class IconListAdapter extends ArrayAdapter<IconListItem> {
    protected LayoutInflater mInflater;
  
    public IconListAdapter(Context context, List<IconListItem> objects) {
        super(context, R.layout.icon_list_item, objects);
 
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (itemView == null) {
            // Inflated against the parent for its layout params but not attached, because the list
            // adds the returned row itself.
            itemView = mInflater.inflate(R.layout.icon_list_item, parent, false);
        }
 
        // Both views are looked up and set on every call, so a reused row always shows the current
        // item's title and icon, never the previous item's.
        TextView textView = (TextView) itemView.findViewById(R.id.text1);
        textView.setText(getItem(position).getTitle());
 
        ImageView imageView = (ImageView) itemView.findViewById(R.id.icon);
        imageView.setImageResource(getItem(position).getIconRes());
 
        return itemView;
    }
}
