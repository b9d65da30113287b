package com.android.mms.ui;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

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
        ArrayList<String> numbers = new ArrayList<String>();
        for (Uri uri : uris) {
            Cursor cursor = fragment.mContentResolver.query(uri, new String[] {Phone.NUMBER},
                    null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        numbers.add(cursor.getString(0));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        fragment.populateRecipients(ContactList.getByNumbers(numbers, true), true, "processPickResult");
    }
}
