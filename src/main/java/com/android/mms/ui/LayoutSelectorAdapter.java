/*
 * Supplies the icon list of slide layout choices, each item pairing a label and icon with an
 * integer layout code.
 */
package com.android.mms.ui;

import android.content.Context;

import com.android.mms.MmsApp;
import com.android.mms.R;

import java.util.ArrayList;
import java.util.List;

public class LayoutSelectorAdapter extends IconListAdapter {
    public LayoutSelectorAdapter(Context context) {
        super(context, getData(context));
    }
    
    protected static List<IconListItem> getData(Context context) {
        List<IconListItem> data = new ArrayList<IconListItem>(2);
        // Text-top (code 1) comes before text-bottom (code 0), so a list position differs from its
        // code.
        addItem(data, 
                context.getString(R.string.layout_top_text),
                R.drawable.ic_text_top,
                1);
        addItem(data, 
                context.getString(R.string.layout_bottom_text),
                R.drawable.ic_text_bottom,
                0);
        // Left and right text layouts, codes 2 and 3, are added only when the SMIL landscape flag
        // is set, giving four items instead of two.
        if (MmsApp.sSupportSmilLandscape) {
            addItem(data, 
                context.getString(R.string.layout_left_text),
                R.drawable.ic_text_left,
                2);
            addItem(data, 
                context.getString(R.string.layout_right_text),
                R.drawable.ic_text_right,
                3);
        }
        return data;
    }
    
    protected static void addItem(List<IconListItem> data, String title, int resource,
            int layout) {
        IconListItem temp = new IconListItem(title, resource, layout);
        data.add(temp);
    }
}
