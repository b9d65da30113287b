/*
 * Moves pending vCard content from the working message into the compose view through appendVCard,
 * then clears it to an empty string so that a later run does not append it again.
 */
package com.android.mms.ui;

import android.text.TextUtils;

class ApplySubjectRunnable implements Runnable {
    final ComposeMessageFragment fragment;

    ApplySubjectRunnable(ComposeMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!TextUtils.isEmpty(this.fragment.workingMessage.getVCardContent())) {
            this.fragment.appendVCard(this.fragment.workingMessage.getVCardContent());
            this.fragment.workingMessage.setVCardContent("");
        }
    }
}
