package com.android.mms.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A picked row of the recipient list opens a new message to the address in its "value".
 */
class SelectionItemClickListener implements DialogInterface.OnClickListener {
    final ComposeMessageFragment fragment;
    final SimpleAdapter adapter;
    final Context context;
    final ArrayList<HashMap<String, String>> items;

    SelectionItemClickListener(ComposeMessageFragment fragment, SimpleAdapter adapter, Context context,
            ArrayList<HashMap<String, String>> items) {
        this.fragment = fragment;
        this.adapter = adapter;
        this.context = context;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.openThreadForAddress(context, items.get(which).get("value"));
        dialog.dismiss();
    }
}
