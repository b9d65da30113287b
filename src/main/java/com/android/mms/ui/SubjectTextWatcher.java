package com.android.mms.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the working message's subject equal to the subject editor's text.
 */
class SubjectTextWatcher implements TextWatcher {
    final ComposeMessageActivity activity;

    SubjectTextWatcher(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.onUserInteraction();
        activity.mWorkingMessage.setSubject(s, true);
        activity.updateSendButtons();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
