/*
 * Applies the preset picked from a list dialog. The chosen row's "value" tag is passed to the
 * preset helper, then the dialog closes and the shared item list is emptied.
 */
package com.android.mms.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

final class PresetSelectListener implements DialogInterface.OnClickListener {
        final SimpleAdapter adapter;
        final Context context;
        final ArrayList item;

        PresetSelectListener(SimpleAdapter adapter, Context context, ArrayList item) {
            this.adapter = adapter;
            this.context = context;
            this.item = item;
        }

      @Override
      public final void onClick(DialogInterface dialog,int which) {
        // which is the index of the clicked row. Each adapter row must be a map, and a row without
        // a "value" key passes a null tag.
        HashMap<String, String> map = (HashMap<String, String>) adapter.getItem(which);
        String tag = map.get("value");
        MessageUtils.applyPreset(context, tag);
        dialog.dismiss();
        item.clear();
    }
}
