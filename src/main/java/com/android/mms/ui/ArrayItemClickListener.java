/*
 * Handles a choice from an ArrayAdapter-backed dialog by inserting the chosen string into the
 * editor the user is most likely typing in, then closing the dialog.
 */
package com.android.mms.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;

class ArrayItemClickListener implements DialogInterface.OnClickListener {
    final ArrayAdapter adapter;
    final ComposeMessageFragment fragment;

    ArrayItemClickListener(ComposeMessageFragment fragment, ArrayAdapter arrayAdapter) {
        this.fragment = fragment;
        this.adapter = arrayAdapter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The adapter's items are cast to String, so it must hold strings.
        String value = (String) this.adapter.getItem(which);
        View focusedView = null;
        // Priority goes to a focused subject editor, then a shown composer layout, then a shown
        // text editor; if none applies, bindText receives null.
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
        this.fragment.bindText(focusedView, value);
        dialog.dismiss();
    }
}
