package com.android.mms.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;


/**
 * Inserts the chosen template into the subject editor if it has focus, else into the
 * editor that is shown.
 */
class TextTemplateClickListener implements DialogInterface.OnClickListener {
    final ComposeMessageActivity activity;
    final ArrayAdapter adapter;

    TextTemplateClickListener(ComposeMessageActivity activity, ArrayAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String value = (String) adapter.getItem(which);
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
