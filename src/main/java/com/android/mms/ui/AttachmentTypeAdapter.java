/*
 * Shows AttachmentItem entries as title-and-icon views inflated from the layout passed in, reusing
 * recycled views instead of inflating each time.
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

public class AttachmentTypeAdapter extends ArrayAdapter<AttachmentItem> {
    private int itemLayout = R.layout.attachment_gridview_item;
    protected LayoutInflater mInflater;

    public AttachmentTypeAdapter(Context context,
            List<AttachmentItem> objects, int layout) {
        super(context, layout, objects);
        // The layout must contain views with ids text1 and icon, which getView looks up on every
        // call.
        itemLayout = layout;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled view is rebound in full, so the title and icon always match the new position.
        if (v == null) {
            v = mInflater.inflate(itemLayout, parent, false);
        }

        TextView tv = (TextView) v.findViewById(R.id.text1);
        tv.setText(getItem(position).getTitle());
        ImageView iv = (ImageView) v.findViewById(R.id.icon);
        iv.setImageResource(getItem(position).getIconRes());

        return v;
    }
}
