/*
 * Relays every text change event of an ItemTextView to the watcher the view currently returns from
 * getTextWatcher. After each change it shows a toast once the text length reaches the configured
 * maximum message size.
 */
package com.android.mms.ui;

import android.text.Editable;
import android.text.TextWatcher;
import com.android.mms.MmsConfig;
import com.android.mms.util.MmsLog;

class ComposerTextWatcher implements TextWatcher {
    final ItemTextView textView;

    ComposerTextWatcher(ItemTextView view) {
        textView = view;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The watcher is fetched on every call rather than stored, so a watcher set or cleared on
        // the view later takes effect at once; null means there is nothing to forward.
        TextWatcher watcher = textView.getTextWatcher();
        if (watcher != null) {
            watcher.afterTextChanged(s);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        TextWatcher watcher = textView.getTextWatcher();
        if (watcher != null) {
            watcher.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        TextWatcher watcher = textView.getTextWatcher();
        if (watcher != null) {
            watcher.onTextChanged(s, start, before, count);
        }
        MmsLog.debug(ItemTextView.TAG, "mMmsComposerEditor onTextChanged: text total length=" + textView.getText().length());
        // The check uses >=, so with a limit of 160 the toast shows at 160 characters and again on
        // every later change while the text stays at or above it.
        if (textView.getText().length() >= MmsConfig.getMaxMessageTextSize()) {
            MessageUtils.showTextLimitToast(textView.getContext());
        }
    }
}
