package com.android.mms.ui;

/**
 * Appends vCard text to the SMS editor.
 */
class AddVCardRunnable implements Runnable {
    final ComposeMessageActivity activity;
    final String vcard;

    AddVCardRunnable(ComposeMessageActivity activity, String vcard) {
        this.activity = activity;
        this.vcard = vcard;
    }

    @Override
    public void run() {
        activity.mTextEditor.append("\n" + vcard);
    }
}
