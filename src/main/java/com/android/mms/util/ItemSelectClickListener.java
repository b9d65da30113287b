/*
 * Applies the text alignment picked from a list dialog to a layout model. The clicked index is
 * looked up in the adapter, and that icon item's value becomes the layout's text alignment.
 */
package com.android.mms.util;

import android.content.DialogInterface;

import com.android.mms.model.LayoutModel;
import com.android.mms.ui.IconListItem;
import com.android.mms.ui.TextAlignAdapter;

final class ItemSelectClickListener implements DialogInterface.OnClickListener {
    final TextAlignAdapter adapter;
    final LayoutModel layoutModel;

    ItemSelectClickListener(TextAlignAdapter adapter, LayoutModel layoutModel) {
        this.adapter = adapter;
        this.layoutModel = layoutModel;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Negative button codes and indexes past the end of the adapter are ignored.
        if (which >= 0 && which < adapter.getCount()) {
            IconListItem item = adapter.getItem(which);
            if (null != item) {
                int align = item.getValue();
                layoutModel.setTextAlign(align);
            }
        }
    }
}
