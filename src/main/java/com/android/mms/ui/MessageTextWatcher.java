package com.android.mms.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.android.mms.MmsConfig;

/**
 * Watches the message text: the text goes into the working message and the counter follows it.
 */
class MessageTextWatcher implements TextWatcher {
    final ComposeMessageFragment fragment;

    MessageTextWatcher(ComposeMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        fragment.workingMessage.setText(s);
        fragment.updateCharCounter(s, start, before, count);
        if (s.length() >= MmsConfig.getMaxMessageTextSize()) {
            MessageUtils.showTextLimitToast(fragment.getActivity());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
