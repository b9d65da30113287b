package com.android.mms.ui;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Drops the rows of the cancelled recipient list.
 */
class SelectionCancelListener implements DialogInterface.OnCancelListener {
    final ComposeMessageFragment fragment;
    final ArrayList<HashMap<String, String>> items;

    SelectionCancelListener(ComposeMessageFragment fragment, ArrayList<HashMap<String, String>> items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        items.clear();
    }
}
