/*
 * Handles a choice from a SimpleAdapter-backed dialog: it takes the "text" entry of the chosen
 * row's map, inserts it through setViewText into the editor most likely in use, then dismisses the
 * dialog.
 */
package com.android.mms.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.SimpleAdapter;

import java.util.HashMap;

class HashMapItemClickListener implements DialogInterface.OnClickListener {
    final SimpleAdapter adapter;
    final ComposeMessageFragment fragment;

    HashMapItemClickListener(ComposeMessageFragment fragment, SimpleAdapter simpleAdapter) {
        this.fragment = fragment;
        this.adapter = simpleAdapter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Each row must be a HashMap whose "text" value is a String, or the casts fail.
        String value = (String) ((HashMap) this.adapter.getItem(which)).get("text");
        View focusedView = null;
        // Priority goes to a focused subject editor, then a shown composer layout, then a shown
        // text editor; with none of these, setViewText receives null.
        if (this.fragment.subjectEditor == null || !this.fragment.subjectEditor.hasFocus()) {
            focusedView = null;
        } else {
            focusedView = this.fragment.subjectEditor;
        }
        if (focusedView == null) {
            if (this.fragment.composerLayout != null && this.fragment.composerLayout.isShown()) {
                focusedView = this.fragment.composerLayout;
            } else if (this.fragment.textEditor != null && this.fragment.textEditor.isShown()) {
                focusedView = this.fragment.textEditor;
            }
        }
        this.fragment.setViewText(focusedView, value);
        dialog.dismiss();
    }
}
