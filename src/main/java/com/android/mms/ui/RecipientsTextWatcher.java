package com.android.mms.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.android.mms.util.MmsLog;

/**
 * Watches the recipients editor: typed recipients update the recipient state and the send
 * button.
 */
class RecipientsTextWatcher implements TextWatcher {
    final ComposeMessageFragment fragment;

    RecipientsTextWatcher(ComposeMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!fragment.isRecipientsVisible()) {
            MmsLog.warn("ComposeMessageFragment", "afterTextChanged called with invisible recipients editor");
            return;
        }
        fragment.scheduleTextCounterUpdate();
        fragment.updateSendButtonState();
    }
}
