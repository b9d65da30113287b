/*
 * Text watcher for the compose editor that keeps the working message's text in step with each edit
 * and drives the character counter. onTextChanged records the edit position and lengths, marks
 * user interaction, copies the text into the working message and refreshes the send buttons.
 * afterTextChanged, which the framework calls next, may rewrite the characters and then passes the
 * saved values to updateCharCounter.
 */
package com.android.mms.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.android.mms.MmsConfig;
import com.android.mms.util.MmsLog;

class ComposeTextWatcher implements TextWatcher {
    final ComposeMessageActivity activity;
    private boolean suppressed;
    /**
     * Start, replaced length and inserted length from the latest onTextChanged, kept so
     * afterTextChanged can hand them to updateCharCounter.
     */
    private int mStart;
    private int before;
    private int mCount;
    private boolean guard;

    ComposeTextWatcher(ComposeMessageActivity activity) {
        this.activity = activity;
        this.suppressed = false;
        this.mStart = 0;
        this.before = 0;
        this.mCount = 0;
        this.guard = false;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String cid = MmsConfig.getCid();
        // When the configured cid is "VF_GK" in any case, characters are converted in place and
        // the text is copied back to the working message, unless it is now empty.
        if (!cid.isEmpty() && cid.equalsIgnoreCase("VF_GK")) {
            MessageUtils.convertCarrierCharacters(s);
            if ((s != null) && !TextUtils.isEmpty(s.toString())) {
                if (activity.mWorkingMessage != null) {
                    activity.mWorkingMessage.setText(s.toString());
                }
            }
        }
        // With the accent setting off, accents are removed from the editable and the result is
        // written back the same way; both rewrites run before the counter update, so it receives
        // the final text.
        if (!MmsConfig.getSmsAccentKeySetting()) {
            MessageUtils.removeAccents(s);
            if ((s != null) && !TextUtils.isEmpty(s.toString())) {
                if (activity.mWorkingMessage != null) {
                    activity.mWorkingMessage.setText(s.toString());
                }
            }
        }
        activity.updateCharCounter(s, mStart, before, mCount);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mStart = start;
        this.before = before;
        mCount = count;
        activity.onUserInteraction();
        activity.mWorkingMessage.setText(s);
        activity.updateSendButtons();
        MmsLog.verbose("ComposeMessageActivity", "s=" + s + " start=" + start + " before=" + before + " count=" + count);
        MmsLog.debug("ComposeMessageActivity", "mSmsComposerEditor onTextChanged: text total length=" + activity.mTextEditor.getText().length());
        // The limit toast appears once the text reaches the configured maximum size, and only
        // while the editor is on screen; with a maximum of 1000 it shows at 1000 characters and on
        // every later change at or above it.
        if (activity.mTextEditor != null && activity.mTextEditor.isShown() && activity.mTextEditor.getText().length() >= MmsConfig.getMaxMessageTextSize()) {
            MessageUtils.showTextLimitToast(activity);
        }
    }
}
