/*
 * Builds a PhoneNumberFormattingTextWatcher on a background thread, then on the main thread
 * attaches it to the TextView unless no watcher was produced or the task was cancelled.
 */
package com.android.mms.util;

import android.os.AsyncTask;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.widget.TextView;

class PhoneFormatTask extends AsyncTask<Void, Void, PhoneNumberFormattingTextWatcher> {
    /**
     * Passed to the watcher's constructor, which takes a country code; PhoneFormatterHelper
     * supplies the app's country ISO here.
     */
    private final String phoneNumber;
    private final TextView textView;

    public PhoneFormatTask(String phoneNumber, TextView textView) {
        this.phoneNumber = phoneNumber;
        this.textView = textView;
    }

    protected void addWatcher(PhoneNumberFormattingTextWatcher watcher) {
        // The cancel check keeps a cancelled task from attaching a listener to the view.
        if (watcher != null && !isCancelled()) {
            textView.addTextChangedListener(watcher);
        }
    }

    protected PhoneNumberFormattingTextWatcher createWatcher(Void ...unused) {
        return new PhoneNumberFormattingTextWatcher(phoneNumber);
    }

    @Override
    protected PhoneNumberFormattingTextWatcher doInBackground(Void ...unused) {
        return createWatcher(unused);
    }

    @Override
    protected void onPostExecute(PhoneNumberFormattingTextWatcher watcher) {
        addWatcher(watcher);
    }
}
