package com.android.mms.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.SimpleAdapter;

import java.util.HashMap;

/**
 * Inserts the chosen smiley's text into the subject editor if it has focus, else into the
 * editor that is shown.
 */
class SmileyItemClickListener implements DialogInterface.OnClickListener {
    final ComposeMessageActivity activity;
    final SimpleAdapter adapter;

    SmileyItemClickListener(ComposeMessageActivity activity, SimpleAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String value = (String) ((HashMap) adapter.getItem(which)).get("text");
        View target = null;
        if (activity.mSubjectEditor != null && activity.mSubjectEditor.hasFocus()) {
            target = activity.mSubjectEditor;
        } else if (activity.composerLayout != null && activity.composerLayout.isShown()) {
            target = activity.composerLayout;
        } else if (activity.mTextEditor != null && activity.mTextEditor.isShown()) {
            target = activity.mTextEditor;
        }
        MessageUtils.setViewText(target, value);
        dialog.dismiss();
    }
}
