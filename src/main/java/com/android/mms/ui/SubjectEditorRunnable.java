package com.android.mms.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Opens the keyboard for the subject editor once it has focus.
 */
class SubjectEditorRunnable implements Runnable {
    final ComposeMessageActivity activity;

    SubjectEditorRunnable(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.mSubjectEditor.hasFocus()) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(activity.mSubjectEditor, 0);
        }
    }
}
