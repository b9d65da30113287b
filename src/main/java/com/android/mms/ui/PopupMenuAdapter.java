/*
 * Adapter that renders a list of ItemInfo entries as popup menu rows, each showing the entry's
 * title and an icon only when its selected flag is set. Row views are recycled, with a
 * ThreadViewHolder stored in each view's tag holding the row id, title view and icon view.
 */
package com.android.mms.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.message.R;

import java.util.ArrayList;

public class PopupMenuAdapter extends BaseAdapter {

    private ArrayList<ItemInfo> mItems;
    private Context mContext;
    private LayoutInflater mInflater;

    public PopupMenuAdapter(Context context, ArrayList<ItemInfo> items) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mItems = items;
    }

    /**
     * An entry's selected flag decides whether its icon is shown.
     */
    private boolean hasIcon(int ix) {
        return mItems.get(ix).selected;
    }

    private String getTitleAt(int ix) {
        return mItems.get(ix).title;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, though getItemId and getView still expect a non-null list.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int pos) {
        // Returns the entry's id rather than the ItemInfo itself.
        return mItems == null ? null : mItems.get(pos).id;
    }

    @Override
    public long getItemId(int pos) {
        return mItems.get(pos).id;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ThreadViewHolder holder;

        // Inflates a row only when no recycled view is offered; otherwise the holder stored in the
        // tag is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.popup_menu_item_layout, null);
            holder = new ThreadViewHolder(
                    getItemId(pos),
                    (TextView) convertView.findViewById(R.id.title),
                    (ImageView) convertView.findViewById(R.id.icon));
            convertView.setTag(holder);
        } else {
            holder = (ThreadViewHolder) convertView.getTag();
        }

        // Reassigned because a recycled holder may still carry the id of the row it showed before.
        holder.id = (long) getItemId(pos);
        holder.title.setText(getTitleAt(pos));

        if (hasIcon(pos)) {
            holder.imageView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden icon takes no space.
            holder.imageView.setVisibility(View.GONE);
        }

        return convertView;
    }
}
