package com.android.mms.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the subject editor: the subject goes into the working message.
 */
class SubjectTextWatcher2 implements TextWatcher {
    final ComposeMessageFragment fragment;

    SubjectTextWatcher2(ComposeMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        fragment.workingMessage.setSubject(s, true);
        fragment.updateSendButtonState();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
