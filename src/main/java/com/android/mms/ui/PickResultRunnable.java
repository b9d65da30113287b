package com.android.mms.ui;

import android.net.Uri;

import com.android.mms.data.ContactList;

import java.util.ArrayList;

/**
 * Resolves the picked contact uris to numbers and adds them as recipients; runs on its own
 * thread.
 */
class PickResultRunnable implements Runnable {
    final ComposeMessageFragment fragment;
    final ArrayList<Uri> uris;

    PickResultRunnable(ComposeMessageFragment fragment, ArrayList<Uri> uris) {
        this.fragment = fragment;
        this.uris = uris;
    }

    @Override
    public void run() {
        fragment.populateRecipients(ContactList.getByNumbers(
                ProcessPickResultRunnable.numbersOf(fragment.mContentResolver, uris), true), true,
                "processPickResult");
    }
}
